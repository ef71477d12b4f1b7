/*
 * Wraps any other MailControl, such as MailClientControl. Every call first sleeps 200 milliseconds
 * on the calling thread, then forwards its arguments unchanged and returns the wrapped result.
 */
package com.elvovex.lib.comm.mail.control.impl;

import com.elvovex.lib.comm.mail.control.MailControl;
import com.elvovex.lib.comm.mail.model.MailMessage;
import com.elvovex.lib.comm.mail.model.MailMessageList;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.AccountListIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;

/**
 * Passes each call on to the given control after a short delay, as a slow network would (for testing).
 */
public class MailDelayControl implements MailControl {

	private MailControl control;

	public MailDelayControl(MailControl control) {
		this.control = control;
	}

	private static void delay() {
		try {
			// The sleep blocks whichever thread made the call for the whole delay.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			// An interrupt cuts the delay short, but the call still goes through; restoring the
			// flag lets later blocking code on this thread still see it.
			Thread.currentThread().interrupt();
		}
	}

	public void sendMessages(Logon logon, AccountList recipients, String subject, String body) throws IOException {
		delay();
		control.sendMessages(logon, recipients, subject, body);
	}

	public MailMessageList getInboxMessageList(Logon logon, long start, long limit) throws IOException {
		delay();
		return control.getInboxMessageList(logon, start, limit);
	}

	public MailMessageList getSentMessageList(Logon logon, long start, long limit) throws IOException {
		delay();
		return control.getSentMessageList(logon, start, limit);
	}

	public void readMessage(Logon logon, MailMessage message) throws IOException {
		delay();
		control.readMessage(logon, message);
	}

	public void trashMessage(Logon logon, MailMessage message) throws IOException {
		delay();
		control.trashMessage(logon, message);
	}

}
