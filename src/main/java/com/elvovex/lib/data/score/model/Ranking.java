/*
 * Mutable bean for one account's place in a ranking: its id, the account and a long rank. Each
 * field has a plain getter and setter with no range checks.
 */
package com.elvovex.lib.data.score.model;

import com.elvovex.lib.role.user.model.Account;

/**
 * The rank of an account, 1 being the best.
 */
public class Ranking {

	private long id;
	private Account account;
	private long rank;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public long getRank() {
		return rank;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}

}
