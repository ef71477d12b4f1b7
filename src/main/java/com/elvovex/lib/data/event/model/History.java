/*
 * Mutable bean for one entry of an event statistic, holding an id, an account, a timestamp and an
 * event string. Each field has a plain getter and setter.
 */
package com.elvovex.lib.data.event.model;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.role.user.model.Account;

/**
 * An achievement entry; a null account marks a global event.
 */
public class History {

	private long id;
	private Account account;
	private DateTime dateTime;
	private String event;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Account getAccount() {
		return account;
	}

	/**
	 * No check is made here, so passing null is accepted and yields an entry with no account.
	 */
	public void setAccount(Account account) {
		this.account = account;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

}
