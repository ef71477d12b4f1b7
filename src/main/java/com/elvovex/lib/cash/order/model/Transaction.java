package com.elvovex.lib.cash.order.model;

import com.elvovex.lib.base.type.DateTime;

/**
 * An entry in an order's history, e.g. a notification received from the exchange.
 */
public class Transaction {

	private DateTime dateTime;
	private String title;
	private String description;

	/**
	 * There are no setters, so the fields stay as built. The date must not be null, because
	 * TransactionListIO.write reads its timestamp.
	 */
	public Transaction(DateTime dateTime, String title, String description) {
		this.dateTime = dateTime;
		this.title = title;
		this.description = description;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

}
