package com.elvovex.lib.base.net.disc;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.java.stun4j.StunAddress;
import net.java.stun4j.StunException;
import net.java.stun4j.client.NetworkConfigurationDiscoveryProcess;
import net.java.stun4j.client.StunDiscoveryReport;

/**
 * This utility discovers the public IP-address and port of this application
 * given a local port, using a STUN server. The NAT type is determined as well.
 */
public final class STUNLookup {

	private static Logger logger = Logger.getLogger("com.elvovex.lib");

	private STUNLookup() {
		// do nothing..
	}
	
	/**
	 * Perform the STUN lookup to find out the public IP and port numbers for the
	 * local port given. Also, we determine NAT type for client's info.
	 * 
	 * @param localPort
	 * @return resolved IP address and port information 
	 * @throws STUNException 
	 */
	public static STUNResult performSTUNLookup(int localPort) throws STUNException {
		// try to find one
		String[] stunServers = new String[] {
			"stun.xten.net",
			"stun01.sipphone.com",
			"stun1.noc.ams-ix.net",
			"stun.sipgate.net:10000",
			"stun.fwd.org",
			"stun.ekiga.net"
		};
		// the setting stun.server (host:port) points the lookup at another server instead
		if (System.getProperty("stun.server") != null) {
			stunServers = new String[] { System.getProperty("stun.server") };
		}

		// The built-in server list is tried in order until one answers.
		return performSTUNLookup(stunServers, localPort);
	}

	/**
	 * Perform the STUN lookup to find out the public IP and port numbers for the
	 * local port given. Also, we determine NAT type for client's info.
	 * 
	 * @param stunServers to try in this order
	 * @param localPort
	 * @return resolved IP address and port information 
	 * @throws STUNException 
	 */
	public static STUNResult performSTUNLookup(String[] stunServers, int localPort) throws STUNException {
		// try all STUN servers..
		for (int i = 0; i < stunServers.length; i++) {
			try {
				// Returns on the first server that resolves; a failure only logs and moves on to
				// the next.
				return performSTUNLookup(stunServers[i], localPort);
			} catch (STUNException e) {
				logger.log(Level.SEVERE, "STUN error.", e);
				continue;
			}
		}

		// failed to find public port
		throw new STUNException("STUN lookup failed for all tested STUN servers.");
	}

	/**
	 * Perform the STUN lookup to find out the public IP and port numbers for the 
	 * local port given. Also, we determine NAT type for client's info. If it fails
	 * an exception is thrown.
	 * 
	 * @param stunServer to use (host:port)
	 * @param localPort
	 * @return resolved IP address and port information 
	 * @throws STUNException 
	 */
	public static STUNResult performSTUNLookup(String stunServer, int localPort) throws STUNException {
		// Default STUN port when the server string has no ":port" part. Example:
		// "stun.sipgate.net:10000" gives host "stun.sipgate.net" and port 10000.
		int stunServerPort = 3478;
		if (stunServer.indexOf(":") >= 0) {
			// port is included with STUN server address
			int index = stunServer.indexOf(":");
			stunServerPort = Integer.parseInt(stunServer.substring(index+1));
			stunServer = stunServer.substring(0, index);
		}

		// use STUN service to figure out public IP and port habits of the router
		StunAddress stunServerAddress = new StunAddress(stunServer, stunServerPort);
		// Binds the discovery to the given local port so the reported public mapping belongs to
		// that port.
		NetworkConfigurationDiscoveryProcess stunDiscovery = new NetworkConfigurationDiscoveryProcess(new StunAddress(localPort), stunServerAddress);
		StunDiscoveryReport report;
		try {
			stunDiscovery.start();
			report = stunDiscovery.determineAddress();

		} catch (StunException e) {
			// If start or lookup throws, shutDown is called before the error is passed on.
			stunDiscovery.shutDown();
			throw new STUNException(e);
		}

		// Releases the local port before returning, so the caller can bind it again afterwards.
		stunDiscovery.shutDown();

		// resolved?
		StunAddress stunPublicAddress = report.getPublicAddress();
		// A report with no public address counts as failure, which lets the caller fall through to
		// the next server.
		if ((stunPublicAddress == null) || (stunPublicAddress.getSocketAddress() == null) || (stunPublicAddress.getSocketAddress().getAddress() == null)) {
			throw new STUNException("STUN lookup failed for " + stunServer + "! No IP Address found, it's NULL.");
		}
		STUNResult result = new STUNResult();
		result.setPublicIP(stunPublicAddress.getSocketAddress().getAddress().getHostAddress());
		result.setPublicPort(stunPublicAddress.getSocketAddress().getPort());
		// The NAT type tells the caller how likely an outside connection to the mapped port is.
		result.setNatType(report.getNatType());
		
		// successful
		return result;
	}

	/**
	 * Do a quick test: performs a STUN lookup for a local port, then listens on
	 * that port via TCP for 30 seconds to see if a remote connection arrives.
	 */
	public static void main(String [] args) throws Exception {
		try {
			// STUN lookup
			int localPort = 2525;
			STUNResult result = performSTUNLookup(localPort);

			// NAT type shows what kind of success we might have.
			System.out.println("Internet users can connect to (" + result.getNatType() + "):\n  IP = " + result.getPublicIP() + "\n  Port = " + result.getPublicPort() + "\n");

			System.out.println("Use http://http://www.canyouseeme.org to check port " + result.getPublicPort() + "...");

			// start TCP server and wait for a remote connection
			ServerSocket serverSocket = new ServerSocket(localPort);
			// accept gives up after 30000 ms and throws SocketTimeoutException.
			serverSocket.setSoTimeout(30000);

			try {
				Socket socket = serverSocket.accept();
				InputStream in = socket.getInputStream();
				// Prints only the bytes already received when the connection is accepted; it does
				// not wait for more.
				while (in.available() > 0) {
					System.out.println("byte : " + in.read());
				}

				System.out.println("SUCCESS: remote connection established.");
			} catch (SocketTimeoutException e) {
				System.out.println("Timed out (FAILURE?): mapping did not work?");
			}
		} catch (STUNException e) {
			System.err.println(e.getMessage());
		}
	}

}
