/*
 * Client side mail calls; each one takes the Logon of the acting user, and the two list calls page
 * by start and limit. MailManager supplies the Logon, MailClientControl sends the calls to the
 * server, and MailDelayControl wraps another control.
 */
package com.elvovex.lib.comm.mail.control;

import com.elvovex.lib.comm.mail.model.MailMessage;
import com.elvovex.lib.comm.mail.model.MailMessageList;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.AccountListIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;

/**
 * Client side access to the mail of the signed in user.
 */
public interface MailControl {

	void sendMessages(Logon logon, AccountList recipients, String subject, String body) throws IOException;

	MailMessageList getInboxMessageList(Logon logon, long start, long limit) throws IOException;

	MailMessageList getSentMessageList(Logon logon, long start, long limit) throws IOException;

	void readMessage(Logon logon, MailMessage message) throws IOException;

	void trashMessage(Logon logon, MailMessage message) throws IOException;

}
