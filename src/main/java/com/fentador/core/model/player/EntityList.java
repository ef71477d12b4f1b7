package com.fentador.core.model.player;

import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.util.ArrayList;

/**
 * A list of entities.
 */
@SuppressWarnings("serial")
public class EntityList extends ArrayList<Entity> {

	/**
	 * Returns the entity played by the account (same id), or null.
	 */
	public Entity getEntity(Account account) {
		for (int i = 0; i < size(); i++) {
			Account other = get(i).getAccount();
			// Accounts match by id, not by object, so a fresh Account with the same id still finds
			// its entity. A null account matches nothing.
			if (other != null && account != null && other.getId() == account.getId()) {
				return get(i);
			}
		}
		return null;
	}

	/**
	 * Returns the accounts playing the entities, in entity order, leaving out entities without one.
	 */
	public AccountList getAccounts() {
		AccountList accounts = new AccountList();
		for (int i = 0; i < size(); i++) {
			if (get(i).getAccount() != null) {
				accounts.add(get(i).getAccount());
			}
		}
		return accounts;
	}

	/**
	 * Returns true when every entity is played by an account, so no one else can join.
	 */
	public boolean isFull() {
		// An empty list counts as full.
		for (int i = 0; i < size(); i++) {
			if (get(i).getAccount() == null) {
				return false;
			}
		}
		return true;
	}

}
