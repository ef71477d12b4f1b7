/*
 * Wraps another BondControl and passes each of its four methods' arguments on to it after pausing
 * the calling thread for 200 milliseconds. The pause comes before the wrapped call, so the result
 * and any IOException come straight from the wrapped control.
 */
package com.elvovex.lib.role.bond.control.impl;

import com.elvovex.lib.role.bond.control.BondControl;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.AccountListIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;

/**
 * Passes each call on to the given control after a short delay, as a slow network would (for testing).
 */
public class BondDelayControl implements BondControl {

	private BondControl control;

	public BondDelayControl(BondControl control) {
		this.control = control;
	}

	private static void delay() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			// The interrupt flag is restored rather than dropped, and the call still goes through.
			// While the flag stays set, later sleeps on this thread throw at once, so those calls
			// pass with no pause.
			Thread.currentThread().interrupt();
		}
	}

	public AccountList getFriendList(Logon logon, long start, long limit) throws IOException {
		delay();
		return control.getFriendList(logon, start, limit);
	}

	public AccountList getBlockList(Logon logon, long start, long limit) throws IOException {
		delay();
		return control.getBlockList(logon, start, limit);
	}

	public void putFriend(Logon logon, Account account) throws IOException {
		delay();
		control.putFriend(logon, account);
	}

	public void putBlock(Logon logon, Account account) throws IOException {
		delay();
		control.putBlock(logon, account);
	}

}
