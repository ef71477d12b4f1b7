/*
 * Sends chat calls to the server over a new channel opened per call. Each request is the method
 * code, the logon, the channel name and one call argument. The reply begins with a success flag:
 * when false, an error string follows and is thrown as a ChatException, and when true, the call's
 * result follows.
 */
package com.elvovex.lib.comm.chat.control.impl;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.comm.chat.control.ChatControl;
import com.elvovex.lib.comm.chat.control.ChatException;
import com.elvovex.lib.comm.chat.model.ChatAnswer;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatMessage;
import com.elvovex.lib.comm.chat.model.ChatMessageList;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;

/**
 * Client side of the chat: each call writes a method code (0 send, 1 command, 2 poll), the logon
 * and the channel name, and reads a success flag followed by the result or the error message.
 */
public class ChatClientControl implements ChatControl {

	private IOClient client;

	public ChatClientControl(IOClient client) {
		this.client = client;
	}

	/**
	 * Writes the common request header in a fixed order (method code, then logon, then channel
	 * name), and the caller appends its own argument after it.
	 */
	private static Output request(IOChannel io, int method, Logon logon, ChatChannel channel) throws IOException {
		Output output = IOUtil.request(io, method);
		LogonIO.write(output, logon);
		output.writeString(channel.getName());
		return output;
	}

	/**
	 * Reads the leading success flag. On failure the following string becomes the ChatException
	 * message, and on success the input is returned already positioned at the result.
	 */
	private static Input reply(IOChannel io) throws ChatException, IOException {
		Input input = io.getInput();
		if (!input.readBool()) {
			throw new ChatException(input.readString());
		}
		return input;
	}

	public void sendMessage(Logon logon, ChatChannel channel, String text) throws ChatException, IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = request(io, 0, logon, channel);
			output.writeString(text);
			// The whole request is written and its output closed before the reply is read from the
			// same channel.
			output.close();
			// The returned input is not needed here; calling reply only checks the flag, so that a
			// refusal surfaces as a ChatException.
			reply(io);
		} finally {
			// Runs on every path, including a ChatException, so the channel opened for this call
			// is closed either way.
			IOUtil.closeResource(io);
		}
	}

	public ChatAnswer sendCommand(Logon logon, ChatChannel channel, String command) throws ChatException, IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = request(io, 1, logon, channel);
			output.writeString(command);
			output.close();
			Input input = reply(io);
			// an unknown command has no answer
			return input.readBool() ? new ChatAnswer(input.readString()) : null;
		} finally {
			IOUtil.closeResource(io);
		}
	}

	public ChatUpdate pollUpdate(Logon logon, ChatChannel channel, long message) throws ChatException, IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = request(io, 2, logon, channel);
			output.writeLong(message);
			output.close();
			Input input = reply(io);
			// The result is read in this order: the active user count, then the message count,
			// then for each message its id, a flag, an account if the flag is set, and the text.
			int activeUsers = input.readInt();
			ChatMessageList messages = new ChatMessageList();
			// A message count of zero or less yields an empty list. For example, a count of 2
			// reads two id, flag, account and text groups.
			for (int i = input.readInt(); i > 0; i--) {
				long id = input.readLong();
				// Java evaluates arguments left to right, so the flag and optional account are
				// read before the text, matching the wire order.
				ChatMessage m = new ChatMessage(input.readBool() ? AccountIO.read(input) : null, input.readString());
				m.setId(id);
				messages.add(m);
			}
			return new ChatUpdate(activeUsers, messages);
		} finally {
			IOUtil.closeResource(io);
		}
	}

}
