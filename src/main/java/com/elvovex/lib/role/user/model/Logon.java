package com.elvovex.lib.role.user.model;

/**
 * A logged on account and the session it got at log on.
 */
public class Logon {

	/**
	 * Set only by the constructor; there are no setters.
	 */
	private Account account;
	private String session;

	/**
	 * account may be null when LogonIO reads an absent account.
	 */
	public Logon(Account account, String session) {
		this.account = account;
		this.session = session;
	}

	public Account getAccount() {
		return account;
	}

	public String getSession() {
		return session;
	}

}
