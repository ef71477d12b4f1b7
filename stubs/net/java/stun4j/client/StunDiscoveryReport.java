/*
 * Stand-in for stun4j's StunDiscoveryReport (net.java.stun4j is served by no registry): what a
 * discovery found out. Holds only the members that STUNLookup calls.
 */
package net.java.stun4j.client;

import net.java.stun4j.StunAddress;

public class StunDiscoveryReport {

	/** The server answered with the local address itself: no NAT in between. */
	public static final String OPEN_INTERNET = "Open Internet Configuration";
	/** The server answered with another address: a NAT in between. */
	public static final String NAT = "NAT";
	/** The server did not answer. */
	public static final String UDP_BLOCKING_FIREWALL = "UDP Blocking Firewall";

	private StunAddress publicAddress;
	private String natType;

	StunDiscoveryReport(StunAddress publicAddress, String natType) {
		this.publicAddress = publicAddress;
		this.natType = natType;
	}

	/** The address and port the server saw (null if it did not answer). */
	public StunAddress getPublicAddress() {
		return publicAddress;
	}

	public String getNatType() {
		return natType;
	}

}
