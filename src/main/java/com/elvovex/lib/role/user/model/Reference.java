package com.elvovex.lib.role.user.model;

/**
 * Where a log on or an account creation comes from: origin, source, unique device id and
 * operating system (stored with each access).
 */
public class Reference {

	/**
	 * Neither Reference nor Access refers to the other. Moving these values into an Access means
	 * setting each of the four fields by hand.
	 */
	private String orig;
	private String src;
	private String uid;
	private String os;

	public String getORIG() {
		return orig;
	}

	public void setORIG(String orig) {
		this.orig = orig;
	}

	public String getSRC() {
		return src;
	}

	public void setSRC(String src) {
		this.src = src;
	}

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public String getOS() {
		return os;
	}

	public void setOS(String os) {
		this.os = os;
	}
}
