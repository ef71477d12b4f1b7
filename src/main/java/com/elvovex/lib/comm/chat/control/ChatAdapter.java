package com.elvovex.lib.comm.chat.control;

import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatChannelList;
import com.elvovex.lib.comm.chat.model.ChatMessage;
import com.elvovex.lib.comm.chat.model.ChatStatus;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * Server side access to the chat channels, their users and messages.
 */
public interface ChatAdapter {

	/**
	 * True while a ban set by setBanned has not run out. maintain() drops expired bans.
	 */
	boolean isBanned(Account account) throws IOException;

	/**
	 * Bans the account for the given number of seconds.
	 */
	void setBanned(Account account, int seconds) throws IOException;

	/**
	 * Unlike the polls, sending does not by itself mark any account active.
	 */
	void sendMessage(ChatChannel channel, ChatMessage message) throws IOException;

	/**
	 * Returns the messages of the channel after the given message id; the account is active in
	 * the channel from then on.
	 */
	ChatUpdate pollUpdate(ChatChannel channel, Account account, long message) throws IOException;

	/**
	 * Takes no account, so unlike pollUpdate it keeps no one active in the channel.
	 */
	ChatStatus pollStatus(ChatChannel channel) throws IOException;

	/**
	 * Returns the active account with the given username, or null.
	 */
	Account getAccount(String username) throws IOException;

	/**
	 * Lists the accounts active in the channel. getAccountSize gives their total.
	 */
	AccountList getAccountList(ChatChannel channel, long start, long limit) throws IOException;

	long getAccountSize(ChatChannel channel) throws IOException;

	ChatChannelList getChannelList(long start, long limit) throws IOException;

	long getChannelSize() throws IOException;

	/**
	 * Lets inactive accounts leave their channels and drops expired bans.
	 */
	void maintain() throws IOException;

}
