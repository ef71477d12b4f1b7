package com.elvovex.lib.comm.chat.control;

import com.elvovex.lib.comm.chat.model.ChatAnswer;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * Client side access to the chat.
 */
public interface ChatControl {

	/**
	 * Throws a ChatException when the chat refuses the message. Its message is a translation key.
	 */
	void sendMessage(Logon logon, ChatChannel channel, String text) throws ChatException, IOException;

	/**
	 * May return null for an unknown command, as ChatClientControl does.
	 */
	ChatAnswer sendCommand(Logon logon, ChatChannel channel, String command) throws ChatException, IOException;

	/**
	 * Returns the messages after the given message id; polling keeps the user in the channel.
	 */
	ChatUpdate pollUpdate(Logon logon, ChatChannel channel, long message) throws ChatException, IOException;

}
