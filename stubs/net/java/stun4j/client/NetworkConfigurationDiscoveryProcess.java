/*
 * Stand-in for stun4j's NetworkConfigurationDiscoveryProcess (net.java.stun4j is served by no
 * registry): a small STUN client (RFC 5389 binding request over UDP) that asks a server which
 * address and port it sees for a local port. Holds only the members that STUNLookup calls.
 */
package net.java.stun4j.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import net.java.stun4j.StunAddress;
import net.java.stun4j.StunException;

public class NetworkConfigurationDiscoveryProcess {

	private static final int MAGIC_COOKIE = 0x2112A442;
	private static final int[] TIMEOUTS = { 500, 1000, 2000 };

	private StunAddress localAddress;
	private StunAddress serverAddress;
	private DatagramSocket socket;

	public NetworkConfigurationDiscoveryProcess(StunAddress localAddress, StunAddress serverAddress) {
		this.localAddress = localAddress;
		this.serverAddress = serverAddress;
	}

	/** Binds the local port. */
	public void start() throws StunException {
		try {
			socket = new DatagramSocket(localAddress.getSocketAddress());
		} catch (SocketException e) {
			throw new StunException("Cannot bind " + localAddress, e);
		}
	}

	/** Sends binding requests until the server answers or the retries run out. */
	public StunDiscoveryReport determineAddress() throws StunException {
		// Real stun4j runs the RFC 3489 tests that tell the kinds of NAT apart; this sends one
		// binding request and reports only open, NAT or blocked.
		try {
			InetSocketAddress server = serverAddress.getSocketAddress();
			if (server.isUnresolved()) {
				throw new IOException("Unknown host " + server.getHostString());
			}
			byte[] transaction = new byte[12];
			new SecureRandom().nextBytes(transaction);
			ByteBuffer request = ByteBuffer.allocate(20);
			request.putShort((short) 0x0001).putShort((short) 0).putInt(MAGIC_COOKIE).put(transaction);
			for (int timeout : TIMEOUTS) {
				socket.send(new DatagramPacket(request.array(), 20, server));
				socket.setSoTimeout(timeout);
				long end = System.currentTimeMillis() + timeout;
				try {
					while (System.currentTimeMillis() < end) {
						DatagramPacket packet = new DatagramPacket(new byte[512], 512);
						socket.receive(packet);
						InetSocketAddress mapped = parse(ByteBuffer.wrap(packet.getData(), 0, packet.getLength()), transaction);
						if (mapped != null) {
							return new StunDiscoveryReport(new StunAddress(mapped), isLocal(mapped) ? StunDiscoveryReport.OPEN_INTERNET : StunDiscoveryReport.NAT);
						}
					}
				} catch (SocketTimeoutException e) {
					// try again
				}
			}
			return new StunDiscoveryReport(null, StunDiscoveryReport.UDP_BLOCKING_FIREWALL);
		} catch (IOException e) {
			throw new StunException("STUN request to " + serverAddress + " failed", e);
		}
	}

	/** Releases the local port. */
	public void shutDown() {
		if (socket != null) {
			socket.close();
		}
	}

	/** The mapped address of a binding success answer to the transaction, else null. */
	private static InetSocketAddress parse(ByteBuffer message, byte[] transaction) throws IOException {
		if ((message.remaining() < 20) || (message.getShort() != 0x0101)) {
			return null;
		}
		int length = message.getShort() & 0xFFFF;
		byte[] header = new byte[16];
		ByteBuffer.wrap(header).putInt(MAGIC_COOKIE).put(transaction);
		byte[] received = new byte[16];
		message.get(received);
		if (!Arrays.equals(header, received) || (message.remaining() < length)) {
			return null;
		}
		InetSocketAddress mapped = null;
		while (message.remaining() >= 4) {
			int type = message.getShort() & 0xFFFF;
			int size = message.getShort() & 0xFFFF;
			byte[] value = new byte[size];
			message.get(value);
			message.position(message.position() + ((4 - size % 4) % 4));
			if ((type == 0x0020) || ((type == 0x0001) && (mapped == null))) {
				int port = ((value[2] & 0xFF) << 8) | (value[3] & 0xFF);
				byte[] ip = Arrays.copyOfRange(value, 4, size);
				if (type == 0x0020) {
					// XOR-MAPPED-ADDRESS: port and address are masked with the cookie and transaction
					port ^= MAGIC_COOKIE >>> 16;
					for (int i = 0; i < ip.length; i++) {
						ip[i] ^= header[i];
					}
				}
				mapped = new InetSocketAddress(InetAddress.getByAddress(ip), port);
			}
		}
		return mapped;
	}

	private boolean isLocal(InetSocketAddress mapped) throws SocketException {
		return (mapped.getPort() == socket.getLocalPort()) && (NetworkInterface.getByInetAddress(mapped.getAddress()) != null);
	}

}
