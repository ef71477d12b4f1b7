/*
 * Persistence contract for mail. create has forms for one message, one message to a list of
 * recipients, and a batch. Lookups page by start and limit, and each list call has a size call
 * taking the same filter arguments. clear takes a DateTime cap, and trash takes the account as
 * well as the message.
 */
package com.elvovex.lib.comm.mail.store;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.comm.mail.model.MailMessage;
import com.elvovex.lib.comm.mail.model.MailMessageList;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * Stores Mail objects.
 */
public interface MailDao {

	void setup() throws IOException;

	void create(MailMessage object) throws IOException;

	void create(MailMessage object, AccountList recipients) throws IOException;

	void create(MailMessageList objects) throws IOException;

	void update(MailMessage object) throws IOException;

	void remove(MailMessage object) throws IOException;

	void clear(DateTime cap) throws IOException;

	MailMessage get(long id) throws IOException;

	void trash(Account account, MailMessage object) throws IOException;

	MailMessageList unreadList(Account account, long start, long limit) throws IOException;

	long unreadSize(Account account) throws IOException;

	MailMessageList inboxList(Account account, long start, long limit) throws IOException;

	long inboxSize(Account account) throws IOException;

	MailMessageList sentList(Account account, long start, long limit) throws IOException;

	long sentSize(Account account) throws IOException;

	/**
	 * A second unread query, filtered by a date range instead of an account.
	 */
	MailMessageList unreadList(DateTime begin, DateTime end, long start, long limit) throws IOException;

	long unreadSize(DateTime begin, DateTime end) throws IOException;

}
