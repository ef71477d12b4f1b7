/*
 * Holds one recorded log on of an account: its id, the account, the time, and origin, source,
 * device uid and operating system strings, stored and read back without checks.
 */
package com.elvovex.lib.role.user.model;

import com.elvovex.lib.base.type.DateTime;

/**
 * One access (log on) of an account: when, and from where (origin, source, unique device id and
 * operating system).
 */
public class Access {

	private long id;
	private Account account;
	private DateTime dateTime;
	private String orig;
	private String src;
	private String uid;
	private String os;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * The accessors use upper-case names while the fields are lower-case. Bean introspection keeps
	 * a name like ORIG unchanged because its first two letters are capitals, so tools see the
	 * property ORIG, not orig.
	 */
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
