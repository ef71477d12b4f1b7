/*
 * Holds clan members and adds lookups by account; null entries are tolerated and skipped by both
 * lookups.
 */
package com.elvovex.lib.role.clan.model;

import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.util.ArrayList;

public class MemberList extends ArrayList<Member> {

	/**
	 * Scans in order and returns the first member whose account equals the given one, or null if
	 * none matches.
	 */
	public Member get(Account account) {
		for (int i=0; i<size(); i++) {
			if (get(i) != null && get(i).getAccount().equals(account)) {
				return get(i);
			}
		}
		return null;
	}
	
	public AccountList getAccounts() {
		AccountList list = new AccountList();
		for (int i=0; i<this.size(); i++) {
			if (this.get(i) != null) {
				Account account = this.get(i).getAccount();
				// The contains check keeps each account once. For example, two members sharing an
				// account yield a single entry, kept in first-seen order.
				if (account != null && !list.contains(account)) {
					list.add(account);
				}
			}
		}
		return list;
	}

	/**
	 * Appends each member of the other list in order, null entries included.
	 */
	public void addAll(MemberList memberList) {
		for (int i=0; i<memberList.size(); i++) {
			this.add(memberList.get(i));
		}		
	}
	
}
