/*
 * Mutable bean for the value an account reached for a quality, holding its own id, the account,
 * the quality and a double. Setters store values as given.
 */
package com.elvovex.lib.data.value.model;

import com.elvovex.lib.role.user.model.Account;

/**
 * The value an account reached for a quality.
 */
public class Merit {

	private long id;
	private Account account;
	private Quality quality;
	/**
	 * A double with no range enforced here, so any value, negative included, is kept.
	 */
	private double value;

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

	public Quality getQuality() {
		return quality;
	}

	public void setQuality(Quality quality) {
		this.quality = quality;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

}
