/*
 * Declares a store that links an account to its master account: setup, setting and getting an
 * account's master, and listing and counting by a given master.
 */
package com.elvovex.lib.role.user.store;

import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * The data access to the master (parent) account store.
 */
public interface MasterDao {

	void setup() throws IOException;

	void setMaster(Account account, Account master) throws IOException;

	Account getMaster(Account account) throws IOException;

	AccountList list(Account master, long start, long limit) throws IOException;

	long size(Account master) throws IOException;

}
