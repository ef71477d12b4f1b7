package com.elvovex.lib.comm.chat.model;

/**
 * The answer to a chat command, shown to the sender alone.
 */
public class ChatAnswer {

	/**
	 * The answer text, kept as given.
	 */
	private String text;

	public ChatAnswer(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
