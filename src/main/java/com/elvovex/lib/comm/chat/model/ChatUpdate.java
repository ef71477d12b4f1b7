package com.elvovex.lib.comm.chat.model;

/**
 * The state of a channel together with the messages posted since the last update.
 */
public class ChatUpdate extends ChatStatus {

	/**
	 * Only messages whose ids are above the one the poller passed in.
	 */
	private ChatMessageList messages;

	public ChatUpdate(int activeUsers, ChatMessageList messages) {
		super(activeUsers);
		this.messages = messages;
	}

	public ChatMessageList getMessages() {
		return messages;
	}

}
