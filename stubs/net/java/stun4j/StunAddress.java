/*
 * Stand-in for stun4j's StunAddress (net.java.stun4j is served by no registry): an IP address and
 * port. Holds only the members that STUNLookup calls.
 */
package net.java.stun4j;

import java.net.InetSocketAddress;

public class StunAddress {

	private InetSocketAddress address;

	/** The given host and port. */
	public StunAddress(String host, int port) {
		this(new InetSocketAddress(host, port));
	}

	/** The given port on every local interface. */
	public StunAddress(int port) {
		this(new InetSocketAddress(port));
	}

	public StunAddress(InetSocketAddress address) {
		this.address = address;
	}

	public InetSocketAddress getSocketAddress() {
		return address;
	}

	public String toString() {
		return address.toString();
	}

}
