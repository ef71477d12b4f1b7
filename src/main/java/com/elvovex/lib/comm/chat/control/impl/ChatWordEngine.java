package com.elvovex.lib.comm.chat.control.impl;

import com.elvovex.lib.comm.chat.control.ChatException;
import com.elvovex.lib.comm.chat.model.ChatEngine;
import com.elvovex.lib.comm.chat.model.ChatMessage;
import com.elvovex.lib.comm.chat.model.ChatStore;

import java.io.IOException;
import java.util.Locale;

/**
 * Refuses messages that hold one of the given words (in any case); its update lets the store
 * maintain the chat.
 */
public class ChatWordEngine implements ChatEngine {

	private String[] words;

	public ChatWordEngine(String... words) {
		this.words = words;
	}

	public void handle(ChatStore store, ChatMessage message) throws ChatException {
		// Fixed locale so case folding does not depend on the platform default; splitting on
		// non-word runs turns "Hi, BAD!" into "hi" and "bad".
		String[] parts = message.getText().toLowerCase(Locale.ENGLISH).split("\\W+");
		for (String part : parts) {
			for (String word : words) {
				if (part.equals(word.toLowerCase(Locale.ENGLISH))) {
					throw new ChatException("error.ChatAbusiveLanguage[i18n]: Your message was refused for abusive language.");
				}
			}
		}
	}

	/**
	 * Each engine update runs the store's maintenance.
	 */
	public void update(ChatStore store) throws IOException {
		store.maintain();
	}

}
