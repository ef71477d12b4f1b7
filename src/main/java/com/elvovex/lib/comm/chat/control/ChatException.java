package com.elvovex.lib.comm.chat.control;

/**
 * Thrown when the chat refuses a message or command; the message is a translation key.
 */
public class ChatException extends Exception {

	/**
	 * The message must be a translation key, not text for display.
	 */
	public ChatException(String message) {
		super(message);
	}

}
