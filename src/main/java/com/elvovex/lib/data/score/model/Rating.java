/*
 * Mutable bean for an account's rating record, with an id, the account, a double rating and
 * volatility, and an int count of competitions. Setters store values as given.
 */
package com.elvovex.lib.data.score.model;

import com.elvovex.lib.role.user.model.Account;

/**
 * The rating of an account with its volatility and the number of competitions rated.
 */
public class Rating {

	private long id;
	private Account account;
	private double rating;
	private double volatility;
	/**
	 * An int, unlike the two double fields; ScoreClientControl reads it with readInt.
	 */
	private int competitions;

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

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public double getVolatility() {
		return volatility;
	}

	public void setVolatility(double volatility) {
		this.volatility = volatility;
	}

	public int getCompetitions() {
		return competitions;
	}

	public void setCompetitions(int competitions) {
		this.competitions = competitions;
	}

}
