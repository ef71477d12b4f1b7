package com.elvovex.lib.role.user.model;

import com.elvovex.lib.base.type.list.LongList;

import java.util.ArrayList;

/**
 * The list of user account objects.
 */
@SuppressWarnings("serial")
public class AccountList extends ArrayList<Account> {

	public AccountList() {
		super();
	}

	public AccountList(AccountList list) {
		super(list);
	}

	/**
	 * Returns the first non-null entry whose id matches, or null when none does; null entries are
	 * skipped rather than causing an exception.
	 */
	public Account getAccount(long accountId) {
		// search for the account object
		Account account;
		for (int i=0; i<size(); i++) {
			if ((get(i) != null) && (get(i).getId() == accountId)) {
				account = get(i);
				return account;
			}
		}	
		
		// account not found!
		account = null;
		return account;
	}
	
	/**
	 * Null entries are skipped, so the returned list can be shorter than this list.
	 */
	public LongList getIds() {
		LongList ids = new LongList();
		for (int i=0; i<size(); i++) {
			if (get(i) != null) {
				ids.add(get(i).getId());
			}
		}
			
		// done
		return ids;
	}
	
	/** Adds the whole account list. */
	public void addAll(AccountList accounts) {
		// Existing entries are kept and duplicates are not filtered, so an account already present
		// is added a second time.
		for (int index=0; index < accounts.size(); index++) {
			this.add(accounts.get(index));
		}
	}
	
}
