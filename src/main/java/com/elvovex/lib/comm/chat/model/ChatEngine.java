package com.elvovex.lib.comm.chat.model;

import com.elvovex.lib.comm.chat.control.ChatException;

import java.io.IOException;

/**
 * Checks what is posted in the chat and keeps the chat up to date.
 */
public interface ChatEngine {

	/**
	 * Checks a message or command before it is sent; a ChatException refuses it.
	 */
	void handle(ChatStore store, ChatMessage message) throws ChatException, IOException;

	/**
	 * Called from time to time to keep the chat up to date.
	 */
	void update(ChatStore store) throws ChatException, IOException;

}
