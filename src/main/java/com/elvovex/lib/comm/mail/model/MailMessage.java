/*
 * Mutable holder for one mail. MailClientControl fills its fields from a server reply in the wire
 * order id, sender, recipient, date, subject, body and read flag. readMessage and trashMessage
 * send only its id.
 */
package com.elvovex.lib.comm.mail.model;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.role.user.model.Account;

/**
 * A mail message; a null sender marks a message of the system.
 */
public class MailMessage {

	private long id;
	private Account sender;
	private Account recipient;
	private DateTime dateTime;
	private String subject;
	private String body;
	/**
	 * Whether the recipient has read it, as reported by the server; readMessage on the client does
	 * not change this field.
	 */
	private boolean read;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Account getSender() {
		return sender;
	}

	public void setSender(Account sender) {
		this.sender = sender;
	}

	public Account getRecipient() {
		return recipient;
	}

	public void setRecipient(Account recipient) {
		this.recipient = recipient;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

}
