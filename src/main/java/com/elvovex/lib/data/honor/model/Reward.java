/*
 * Mutable bean linking an account to an award, with its own id and a long count. Each field has a
 * plain getter and setter with no checks.
 */
package com.elvovex.lib.data.honor.model;

import com.elvovex.lib.role.user.model.Account;

/**
 * How often an account received an award.
 */
public class Reward {

	private long id;
	private Account account;
	private Award award;
	/**
	 * Not range-checked here, so zero or negative values are stored as given.
	 */
	private long count;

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

	public Award getAward() {
		return award;
	}

	public void setAward(Award award) {
		this.award = award;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

}
