package com.elvovex.lib.base.net.disc;

import com.elvovex.lib.base.net.NetUtility;

/**
 * Finds the addresses under which this device is reached.
 */
public final class DiscoveryManager {

	private DiscoveryManager() {
		// static only
	}

	/**
	 * The address of this device in the local network.
	 */
	public static String getLocalAddress() {
		// Nothing is cached here, so each call asks again.
		return NetUtility.getLocalIP();
	}

}
