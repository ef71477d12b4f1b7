/*
 * Holds one wall message as a mutable bean with a numeric id, the posting account, a timestamp and
 * the text. Each field is read and written through a plain getter and setter with no checks.
 */
package com.elvovex.lib.comm.wall.model;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.role.user.model.Account;

/**
 * A message posted on a wall.
 */
public class WallMessage {

	private long id;
	private Account account;
	private DateTime dateTime;
	private String text;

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

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
