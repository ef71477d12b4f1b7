package com.elvovex.lib.base.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This utility class provides some general net related functions, such as
 * getting a device's local IP-address.
 */
public final class NetUtility {

	private static Logger logger = Logger.getLogger("com.elvovex.lib");

	/** Connect and read timeout in milliseconds for external IP lookups. */
	private static final int LOOKUP_TIMEOUT = 5000;

	/**
	 * Private constructor to make this a static class only.
	 */
	private NetUtility() {
		// do nothing..
	}

	/**
	 * This returns the local IP-address of this local computer/device. Site-local
	 * addresses of non-virtual interfaces are preferred; otherwise the local host
	 * address is used, falling back to 127.0.0.1.
	 * 
	 * @return the local IP-address.
	 */
	public static String getLocalIP() {
		String ip = null;

		// find the correct interface and IP address..
		try {
			// Later matches overwrite earlier ones unless the interface name contains "Virtual",
			// so the last site-local address of a non-"Virtual" interface wins over the first one
			// found.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (networkInterface.isUp() && !networkInterface.isLoopback() && !networkInterface.isVirtual()) {
					for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
						if (inetAddress.isSiteLocalAddress()) {
							// The first site-local address is kept even from an interface named
							// "Virtual", so there is still a result when nothing better follows.
							if ((ip == null) || (!networkInterface.getDisplayName().contains("Virtual"))) {
								ip = inetAddress.getHostAddress();
							}
						}
					}
				}
			}
		} catch (SocketException se) {
			logger.log(Level.WARNING, "Cannot obtain local IP address via NetworkInterface. Using default method.", se);
		}

		// if we can't get a local address use default method..
		if (ip == null) {
			try {
				// Only reached when no site-local address was found; may return a loopback or
				// public address.
				ip = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException uhe) {
				logger.log(Level.WARNING, "Cannot obtain local IP address via InetAddress. Using local IP.", uhe);
				ip = "127.0.0.1";
			}
		}

		// done
		return ip;
	}

	/**
	 * This returns the external IP-address of this local computer/device.
	 * 
	 * @return the external IP-address or null if an error occurs.
	 */
	public static String getExternalIP() {
		// try some possible URL's..
		String[] urls = new String[] {
			"http://www.gamestudio.example/remote.html",
			"http://icanhazip.com/",
			"http://iplookup.example/ip",
			// Akamai service
			"http://whatismyip.akamai.com/"
		};
		String ip;
		// Services are tried in order and the first non-null answer is returned.
		for (int i = 0; i < urls.length; i++) {
			ip = getExternalIP(urls[i]);
			if (ip != null) {
				return ip;
			}
		}
		// not found..
		return null;
	}

	/**
	 * This returns the external IP-address of this local computer/device as
	 * determined by the given URL site.
	 * 
	 * @return the external IP-address or null if an error occurs.
	 */
	public static String getExternalIP(String url) {
		BufferedReader in = null;
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(LOOKUP_TIMEOUT);
			connection.setReadTimeout(LOOKUP_TIMEOUT);
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// Returns the first line as is, without checking that it holds an IP address; an empty
			// response gives null.
			return in.readLine();
		} catch (Exception e) {
			// Any failure, including a malformed URL, only logs and returns null so the caller can
			// try the next service.
			logger.log(Level.WARNING, "Cannot obtain external IP address via " + url + ".");
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					// nothing we can do
				}
			}
		}
	}

	/**
	 * This tests if the given IP address is in a private network.
	 *
	 * @param ip to test
	 * @return true if private IP, false if public IP
	 */
	public static boolean isPrivateIP(String ip) {
		boolean result;
		// test next..
		String[] parts = ip.split("\\.");
		int p1 = Integer.parseInt(parts[0]);
		if (p1 == 10) {
			// 10.0.0.0 - 10.255.255.255		- Private Use
			result = true;
		} else {
			int p2 = Integer.parseInt(parts[1]);

			// 127.0.0.1						- Loop-back
			if (p1 == 127 && p2 == 0 && parts[2].equals("0") && parts[3].equals("1")) {
				result = true;
			}

			// 172.16.0.0 - 172.31.255.255		- Private Use
			else if (p1 == 172 && p2 >= 16 && p2 < 32) {
				result = true;
			}

			// 192.168.0.0 - 192.168.255.255	- Private Use
			else if (p1 == 192 && p2 == 168) {
				result = true;
			}

			// all other
			else {
				result = false;
			}
		}
		return result;
	}

}
