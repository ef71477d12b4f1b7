package com.elvovex.lib.comm.chat.model;

/**
 * The state of a channel: how many users are active in it.
 */
public class ChatStatus {

	/**
	 * How many accounts the channel counts as present.
	 */
	private int activeUsers;

	public ChatStatus(int activeUsers) {
		this.activeUsers = activeUsers;
	}

	public int getActiveUsers() {
		return activeUsers;
	}

}
