package com.elvovex.lib.comm.chat.model;

import com.elvovex.lib.role.user.model.Account;

/**
 * A message in a channel; a null account marks a message of the system.
 */
public class ChatMessage {

	/**
	 * Zero until a store sets it; ChatMemoryAdapter numbers stored copies from 1.
	 */
	private long id;
	private Account account;
	private String text;

	public ChatMessage(Account account, String text) {
		this.account = account;
		this.text = text;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Account getAccount() {
		return account;
	}

	public String getText() {
		return text;
	}

}
