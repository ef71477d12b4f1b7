package com.elvovex.lib.base.app;

import com.elvovex.lib.base.net.NetUtility;

import java.io.IOException;

public final class Environment {
	
	/**
	 * Reboots the host at once; Windows is detected by a case-insensitive "win" match anywhere in
	 * os.name.
	 */
	public static void restart() throws IOException {
		boolean windows = System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;
		Runtime runtime = Runtime.getRuntime();
		if (windows) {
			runtime.exec("cmd /c shutdown -r -t 0");
		}
		else {
			runtime.exec("/sbin/shutdown -r now");
		}
	}

	/**
	 * The SRC source information (unknown if not set).
	 */
	private static String src;
	
	/** 
	 * The operating system information.
	 */
	private static String os;
	
	/**
	 * The user ID (external IP + "/" + user name).
	 */
	private static String uid;

	/**
	 * Static default initialization.
	 */
	static {
		// Runs once at class load, so the first access to this class waits on the external IP
		// lookup.
		String ip = NetUtility.getExternalIP();

		// set static data
		src = "unknown";
		os = System.getProperty("os.name") + " " + System.getProperty("os.version");
		// Built from whatever getExternalIP returned, so any null or failure value ends up in the
		// UID text.
		uid = ip + "/" + System.getProperty("user.name");
	}

	private Environment() {
		// static include only
	}
	
	public static String getSRC() {
		return src;
	}
	
	public static void setSRC(String src) {
		Environment.src = src;
	}
	
	public static String getOS() {
		return os;
	}
	
	public static void setOS(String os) {
		Environment.os = os;
	}
	
	public static String getUID() {
		return uid;
	}
	
	public static void setUID(String uid) {
		Environment.uid = uid;
	}	

}
