/*
 * Each call opens a fresh channel from the IOClient and writes its request code, the Logon and its
 * arguments. It then reads the answer through IOUtil.reply, and the finally block closes the
 * channel even when writing or reading throws. The inbox and sent lists share one reader that
 * differs only in the request code. Read and trash send just the message id.
 */
package com.elvovex.lib.comm.mail.control.impl;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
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
 * Client side of the mail: it talks to the server through the given client. Each call writes
 * its method code and its parameters, and reads a success flag followed by the result or the
 * error message. Method codes: 0 send, 1 inbox, 2 sent, 3 read, 4 trash.
 */
public class MailClientControl implements MailControl {

	private IOClient client;

	public MailClientControl(IOClient client) {
		this.client = client;
	}

	public void sendMessages(Logon logon, AccountList recipients, String subject, String body) throws IOException {
		// Declared outside try so the finally block can close it; it stays null if open throws.
		IOChannel io = null;
		try {
			io = client.open();
			Output output = IOUtil.request(io, 0);
			LogonIO.write(output, logon);
			AccountListIO.write(output, recipients);
			output.writeString(subject);
			output.writeString(body);
			// This reply carries no result, but it is still read so the exchange completes before
			// the channel closes.
			IOUtil.reply(io, output);
		} finally {
			IOUtil.closeResource(io);
		}
	}

	public MailMessageList getInboxMessageList(Logon logon, long start, long limit) throws IOException {
		return getMessageList(1, logon, start, limit);
	}

	public MailMessageList getSentMessageList(Logon logon, long start, long limit) throws IOException {
		return getMessageList(2, logon, start, limit);
	}

	/** The inbox (request 1) or the sent messages (request 2). */
	private MailMessageList getMessageList(int request, Logon logon, long start, long limit) throws IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = IOUtil.request(io, request);
			LogonIO.write(output, logon);
			output.writeLong(start);
			output.writeLong(limit);
			Input input = IOUtil.reply(io, output);
			MailMessageList list = new MailMessageList();
			// A count comes first, then that many records in this field order; a count of 0 or
			// less gives an empty list.
			for (int i = input.readInt(); i > 0; i--) {
				MailMessage message = new MailMessage();
				message.setId(input.readLong());
				// A flag tells whether a sender account follows; false gives the null sender that
				// marks a system message.
				message.setSender(input.readBool() ? AccountIO.read(input) : null);
				message.setRecipient(AccountIO.read(input));
				message.setDateTime(input.readDateTime());
				message.setSubject(input.readString());
				message.setBody(input.readString());
				message.setRead(input.readBool());
				list.add(message);
			}
			return list;
		} finally {
			IOUtil.closeResource(io);
		}
	}

	public void readMessage(Logon logon, MailMessage message) throws IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = IOUtil.request(io, 3);
			LogonIO.write(output, logon);
			// Only the id of the given message reaches the server.
			output.writeLong(message.getId());
			IOUtil.reply(io, output);
		} finally {
			IOUtil.closeResource(io);
		}
	}

	public void trashMessage(Logon logon, MailMessage message) throws IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = IOUtil.request(io, 4);
			LogonIO.write(output, logon);
			output.writeLong(message.getId());
			IOUtil.reply(io, output);
		} finally {
			IOUtil.closeResource(io);
		}
	}

}
