/*
 * Keeps all chat state in maps guarded by the instance lock, since every public method is
 * synchronized. Polling records an account's last poll time in the room. maintain() later drops
 * accounts idle past the timeout, then rooms with no accounts and no messages, then expired bans.
 * One id counter serves all channels, so a client passes the highest id it has seen to get only
 * newer messages.
 */
package com.elvovex.lib.comm.chat.control.impl;

import com.elvovex.lib.comm.chat.control.ChatAdapter;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatChannelList;
import com.elvovex.lib.comm.chat.model.ChatMessage;
import com.elvovex.lib.comm.chat.model.ChatMessageList;
import com.elvovex.lib.comm.chat.model.ChatStatus;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the chat in memory: an account joins a channel by polling it and leaves it when it has
 * not polled for the timeout; each channel keeps its latest messages.
 */
public class ChatMemoryAdapter implements ChatAdapter {

	/** Messages kept per channel. */
	private static final int MESSAGES = 100;

	private long timeout;
	/**
	 * The last id handed out; the first message gets 1, so polling with 0 returns every kept
	 * message.
	 */
	private long lastId;
	private Map<ChatChannel, Room> rooms = new LinkedHashMap<ChatChannel, Room>();
	private Map<Account, Long> bans = new HashMap<Account, Long>();

	private static class Room {
		private ChatMessageList messages = new ChatMessageList();
		/**
		 * Maps each account to its last poll time. Putting an existing key keeps its original
		 * position, so paging follows the order of first join.
		 */
		private Map<Account, Long> accounts = new LinkedHashMap<Account, Long>();
	}

	/**
	 * @param timeout Milliseconds after its last poll that an account leaves a channel.
	 */
	public ChatMemoryAdapter(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Registers a room on first access, so even pollStatus on an unknown channel lists it until
	 * maintain() removes it.
	 */
	private Room room(ChatChannel channel) {
		Room room = rooms.get(channel);
		if (room == null) {
			room = new Room();
			rooms.put(channel, room);
		}
		return room;
	}

	public synchronized boolean isBanned(Account account) {
		Long end = bans.get(account);
		return (end != null) && (end > System.currentTimeMillis());
	}

	public synchronized void setBanned(Account account, int seconds) {
		// The long factor keeps large seconds from overflowing int; zero or negative seconds gives
		// an end isBanned already treats as passed.
		bans.put(account, System.currentTimeMillis() + seconds * 1000L);
	}

	public synchronized void sendMessage(ChatChannel channel, ChatMessage message) {
		ChatMessage copy = new ChatMessage(message.getAccount(), message.getText());
		copy.setId(++lastId);
		ChatMessageList messages = room(channel).messages;
		messages.add(copy);
		// On the 101st message the oldest, at index 0, goes, keeping 100 per channel.
		if (messages.size() > MESSAGES) {
			messages.remove(0);
		}
	}

	public synchronized ChatUpdate pollUpdate(ChatChannel channel, Account account, long message) {
		Room room = room(channel);
		room.accounts.put(account, System.currentTimeMillis());
		ChatMessageList messages = new ChatMessageList();
		for (ChatMessage m : room.messages) {
			// Ids only grow, so with kept ids 5 to 9 and message 7 this returns 8 and 9.
			if (m.getId() > message) {
				messages.add(m);
			}
		}
		return new ChatUpdate(room.accounts.size(), messages);
	}

	public synchronized ChatStatus pollStatus(ChatChannel channel) {
		return new ChatStatus(room(channel).accounts.size());
	}

	public synchronized Account getAccount(String username) {
		for (Room room : rooms.values()) {
			for (Account account : room.accounts.keySet()) {
				if (account.getUsername().equalsIgnoreCase(username)) {
					return account;
				}
			}
		}
		return null;
	}

	public synchronized AccountList getAccountList(ChatChannel channel, long start, long limit) {
		AccountList list = new AccountList();
		int i = 0;
		for (Account account : room(channel).accounts.keySet()) {
			// Counts from zero in join order; start 2 and limit 3 over six accounts returns the
			// third to fifth.
			if ((i >= start) && (list.size() < limit)) {
				list.add(account);
			}
			i++;
		}
		return list;
	}

	public synchronized long getAccountSize(ChatChannel channel) {
		return room(channel).accounts.size();
	}

	public synchronized ChatChannelList getChannelList(long start, long limit) {
		ChatChannelList list = new ChatChannelList();
		int i = 0;
		for (ChatChannel channel : rooms.keySet()) {
			if ((i >= start) && (list.size() < limit)) {
				list.add(channel);
			}
			i++;
		}
		return list;
	}

	public synchronized long getChannelSize() {
		return rooms.size();
	}

	public synchronized void maintain() {
		long now = System.currentTimeMillis();
		for (Room room : rooms.values()) {
			room.accounts.values().removeIf(last -> last + timeout < now);
		}
		// Runs after the account sweep so rooms just emptied go too, yet any room holding messages
		// stays.
		rooms.values().removeIf(room -> room.accounts.isEmpty() && room.messages.isEmpty());
		bans.values().removeIf(end -> end <= now);
	}

}
