/*
 * Calls on the friend and block lists of the account a Logon stands for; each call takes that
 * logon first. The two list calls page by start and limit, and the two put calls pass one account.
 */
package com.elvovex.lib.role.bond.control;

import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.AccountListIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;

/**
 * Client side access to the friends and blocked accounts of the signed in user.
 */
public interface BondControl {

	AccountList getFriendList(Logon logon, long start, long limit) throws IOException;

	AccountList getBlockList(Logon logon, long start, long limit) throws IOException;

	void putFriend(Logon logon, Account account) throws IOException;

	void putBlock(Logon logon, Account account) throws IOException;

}
