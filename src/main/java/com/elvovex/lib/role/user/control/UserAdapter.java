/*
 * Read-only lookups of accounts and their contact, setting and security records for other server
 * code. Each lookup may fail with an IOException from the store.
 */
package com.elvovex.lib.role.user.control;

import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.ContactList;
import com.elvovex.lib.role.user.model.Security;
import com.elvovex.lib.role.user.model.SettingList;

import java.io.IOException;

/**
 * The user store as the other server side logics see it.
 */
public interface UserAdapter {

	Account getAccount(long id) throws IOException;

	AccountList getAccountList(LongList ids) throws IOException;

	/**
	 * Contacts and settings are fetched for the given accounts. In UserLogic each of these records
	 * shares its account's id.
	 */
	ContactList getContactList(AccountList accounts) throws IOException;

	SettingList getSettingList(AccountList accounts) throws IOException;

	Security getSecurity(Account account) throws IOException;

}
