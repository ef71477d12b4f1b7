/*
 * Wraps a BondControl so callers need not pass a logon; each call asks the UserManager for it and
 * forwards the rest unchanged.
 */
package com.elvovex.lib.role.bond.control;

import com.elvovex.lib.role.user.control.UserManager;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * The friends and blocked accounts of the signed in user.
 */
public class BondManager {

	private BondControl control;
	private UserManager userManager;

	public BondManager(BondControl control, UserManager userManager) {
		this.control = control;
		this.userManager = userManager;
	}

	public AccountList getFriendList(long start, long limit) throws IOException {
		// The logon is fetched on every call, not stored, so calls follow whoever is logged on at
		// that moment.
		return control.getFriendList(userManager.getLogon(), start, limit);
	}

	public AccountList getBlockList(long start, long limit) throws IOException {
		return control.getBlockList(userManager.getLogon(), start, limit);
	}

	public void putFriend(Account account) throws IOException {
		control.putFriend(userManager.getLogon(), account);
	}

	public void putBlock(Account account) throws IOException {
		control.putBlock(userManager.getLogon(), account);
	}

}
