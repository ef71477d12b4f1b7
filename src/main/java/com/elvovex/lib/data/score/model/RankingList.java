package com.elvovex.lib.data.score.model;

import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.util.ArrayList;

/**
 * Rankings in list order.
 */
public class RankingList extends ArrayList<Ranking> {

	/**
	 * Accounts in list order, without duplicates.
	 */
	public AccountList getAccounts() {
		AccountList accounts = new AccountList();
		for (int i = 0; i < size(); i++) {
			Account account = get(i).getAccount();
			// contains uses equals on Account, so an account with two rankings is listed once; the
			// cost grows quadratically.
			if (!accounts.contains(account)) {
				accounts.add(account);
			}
		}
		return accounts;
	}

	/**
	 * Accounts that hold the given rank, in list order.
	 */
	public AccountList getAccountsForRank(long rank) {
		AccountList accounts = new AccountList();
		for (int i = 0; i < size(); i++) {
			// Every ranking with an equal rank is taken, in list order; no match gives an empty
			// list.
			if (get(i).getRank() == rank) {
				accounts.add(get(i).getAccount());
			}
		}
		return accounts;
	}

}
