/*
 * Wraps a chat control for the user signed in at the user manager. It passes that user's current
 * logon on each call, and remembers per channel the id of the last message returned. Because of
 * that, each poll asks the server only for newer messages.
 */
package com.elvovex.lib.comm.chat.control;

import com.elvovex.lib.comm.chat.model.ChatAnswer;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatMessageList;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.role.user.control.UserManager;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat for the signed in user; each poll returns the messages not returned before.
 */
public class ChatManager {

	private ChatControl control;
	private UserManager userManager;
	/**
	 * Entries are matched through ChatChannel's equals and hashCode, because getChannel builds a
	 * new ChatChannel object on every call.
	 */
	private Map<ChatChannel, Long> lastMessages = new HashMap<ChatChannel, Long>();

	public ChatManager(ChatControl control, UserManager userManager) {
		this.control = control;
		this.userManager = userManager;
	}

	public Account getAccount() {
		return userManager.getAccount();
	}

	public ChatChannel getChannel(String name) {
		return new ChatChannel(name);
	}

	public void sendMessage(ChatChannel channel, String text) throws ChatException, IOException {
		control.sendMessage(userManager.getLogon(), channel, text);
	}

	public ChatAnswer sendCommand(ChatChannel channel, String command) throws ChatException, IOException {
		return control.sendCommand(userManager.getLogon(), channel, command);
	}

	/**
	 * Synchronized so that reading the last id, polling and storing the new id happen as one step
	 * per call, and concurrent polls do not interleave these updates.
	 */
	public synchronized ChatUpdate pollUpdate(ChatChannel channel) throws ChatException, IOException {
		Long last = lastMessages.get(channel);
		// Sends 0 for a channel that was never polled or whose polls have so far returned no
		// messages.
		ChatUpdate update = control.pollUpdate(userManager.getLogon(), channel, last == null ? 0 : last);
		ChatMessageList messages = update.getMessages();
		// An empty poll keeps the previous id. For example, a poll returning ids 5, 6 and 7 stores
		// 7, so the next poll asks for messages after 7.
		if (messages.size() > 0) {
			lastMessages.put(channel, messages.get(messages.size() - 1).getId());
		}
		return update;
	}

}
