/*
 * Declares the account store's operations: setup, create, update, remove, lookup by id or
 * username, listing by batch or by page, a count, and password checks and changes by account id.
 * Each operation may throw IOException.
 */
package com.elvovex.lib.role.user.store;

import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * The data access to the account store.
 */
public interface AccountDao {

	void setup() throws IOException;

	void create(Account object) throws IOException;

	void update(Account object) throws IOException;

	void remove(Account object) throws IOException;

	Account get(long id) throws IOException;

	Account get(String username) throws IOException;

	AccountList list(LongList ids) throws IOException;

	AccountList list(StringList usernames) throws IOException;

	AccountList list(long start, long limit) throws IOException;

	long size() throws IOException;

	/**
	 * Reports as a boolean whether the password fits the account with this id.
	 */
	boolean valid(long id, String password) throws IOException;

	void change(long id, String password) throws IOException;

	String encrypt(long id, String userpass) throws IOException;

}
