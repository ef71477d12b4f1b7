/*
 * Wraps another chat control and makes every call pause for 200 milliseconds before passing it on
 * unchanged, with the same arguments, results and exceptions.
 */
package com.elvovex.lib.comm.chat.control.impl;

import com.elvovex.lib.comm.chat.control.ChatControl;
import com.elvovex.lib.comm.chat.control.ChatException;
import com.elvovex.lib.comm.chat.model.ChatAnswer;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * Passes each call on after a short delay, as a slow network would (for testing).
 */
public class ChatDelayControl implements ChatControl {

	private ChatControl control;

	public ChatDelayControl(ChatControl control) {
		this.control = control;
	}

	private static void delay() {
		try {
			// The fixed pause of 200 milliseconds is added to each of the three calls.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it, so the call still goes through
			// at once and the caller can see the interruption.
			Thread.currentThread().interrupt();
		}
	}

	public void sendMessage(Logon logon, ChatChannel channel, String text) throws ChatException, IOException {
		// The pause comes before the wrapped call, so it delays the request itself, not just the
		// result.
		delay();
		control.sendMessage(logon, channel, text);
	}

	public ChatAnswer sendCommand(Logon logon, ChatChannel channel, String command) throws ChatException, IOException {
		delay();
		return control.sendCommand(logon, channel, command);
	}

	public ChatUpdate pollUpdate(Logon logon, ChatChannel channel, long message) throws ChatException, IOException {
		delay();
		return control.pollUpdate(logon, channel, message);
	}

}
