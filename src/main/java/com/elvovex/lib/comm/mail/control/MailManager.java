/*
 * Gives views the mail of the signed in user without holding credentials itself. Each call fetches
 * a Logon from UserManager.getLogon() at the moment of the call and passes it, with the other
 * arguments unchanged, to the MailControl. The manager keeps no mail state of its own.
 */
package com.elvovex.lib.comm.mail.control;

import com.elvovex.lib.comm.mail.model.MailMessage;
import com.elvovex.lib.comm.mail.model.MailMessageList;
import com.elvovex.lib.role.user.control.UserManager;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * The mail of the signed in user.
 */
public class MailManager {

	private MailControl control;
	private UserManager userManager;

	public MailManager(MailControl control, UserManager userManager) {
		this.control = control;
		this.userManager = userManager;
	}

	/**
	 * The account of the user whose mail this is, read from the same UserManager.
	 */
	public Account getAccount() {
		return userManager.getAccount();
	}

	public void sendMessages(AccountList recipients, String subject, String body) throws IOException {
		control.sendMessages(userManager.getLogon(), recipients, subject, body);
	}

	public MailMessageList getInboxMessageList(long start, long limit) throws IOException {
		return control.getInboxMessageList(userManager.getLogon(), start, limit);
	}

	public MailMessageList getSentMessageList(long start, long limit) throws IOException {
		return control.getSentMessageList(userManager.getLogon(), start, limit);
	}

	public void readMessage(MailMessage message) throws IOException {
		control.readMessage(userManager.getLogon(), message);
	}

	public void trashMessage(MailMessage message) throws IOException {
		control.trashMessage(userManager.getLogon(), message);
	}

}
