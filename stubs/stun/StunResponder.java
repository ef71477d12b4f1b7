/*
 * Stand-in for an outside STUN server: a STUN responder (RFC 5389) on this machine that answers
 * each binding request with the address and port it came from (XOR-MAPPED-ADDRESS).
 * Run: java -cp target/classes stun.StunResponder [port]   (default port 3478)
 */
package stun;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public final class StunResponder implements Runnable {

	private static final int MAGIC_COOKIE = 0x2112A442;

	private DatagramSocket socket;

	private StunResponder(DatagramSocket socket) {
		this.socket = socket;
	}

	/**
	 * Starts answering on the given port (0 for any free one) in a background thread.
	 * @return the socket; its local port is the responder's, closing it stops the responder.
	 */
	public static DatagramSocket start(int port) throws IOException {
		DatagramSocket socket = new DatagramSocket(port);
		Thread thread = new Thread(new StunResponder(socket), "STUN responder");
		thread.setDaemon(true);
		thread.start();
		return socket;
	}

	public void run() {
		byte[] buffer = new byte[512];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				ByteBuffer request = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
				// Attributes of the request are never read, so one that requires comprehension
				// gets no 420 error response, which RFC 5389 asks of a server.
				if ((packet.getLength() < 20) || (request.getShort(0) != 0x0001) || (request.getInt(4) != MAGIC_COOKIE)) {
					continue;
				}
				InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
				byte[] ip = from.getAddress().getAddress();
				ByteBuffer reply = ByteBuffer.allocate(20 + 8 + ip.length);
				reply.putShort((short) 0x0101).putShort((short) (8 + ip.length));
				reply.put(packet.getData(), 4, 16); // cookie and transaction
				reply.putShort((short) 0x0020).putShort((short) (4 + ip.length));
				reply.put((byte) 0).put((byte) (ip.length == 4 ? 0x01 : 0x02));
				reply.putShort((short) (from.getPort() ^ (MAGIC_COOKIE >>> 16)));
				for (int i = 0; i < ip.length; i++) {
					reply.put((byte) (ip[i] ^ packet.getData()[4 + i]));
				}
				socket.send(new DatagramPacket(reply.array(), reply.position(), from));
			} catch (IOException e) {
				if (!socket.isClosed()) {
					System.err.println("STUN responder: " + e);
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		DatagramSocket socket = start(args.length > 0 ? Integer.parseInt(args[0]) : 3478);
		System.out.println("STUN responder on UDP port " + socket.getLocalPort());
		Thread.currentThread().join();
	}

}
