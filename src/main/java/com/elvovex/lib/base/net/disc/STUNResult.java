package com.elvovex.lib.base.net.disc;

/**
 * The public address and port a STUN server sees for a local port, and the NAT type in between.
 */
public class STUNResult {

	/**
	 * The fields stay null, and the port 0, until their setters run, so a result can be filled in
	 * step by step.
	 */
	private String publicIP;
	private int publicPort;
	private String natType;

	public String getPublicIP() {
		return publicIP;
	}

	public void setPublicIP(String publicIP) {
		this.publicIP = publicIP;
	}

	public int getPublicPort() {
		return publicPort;
	}

	public void setPublicPort(int publicPort) {
		this.publicPort = publicPort;
	}

	public String getNatType() {
		return natType;
	}

	public void setNatType(String natType) {
		this.natType = natType;
	}

}
