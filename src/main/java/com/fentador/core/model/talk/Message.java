/*
 * Holds the text of a notice that one entity sends another.
 */
package com.fentador.core.model.talk;

/**
 * A text message.
 */
public class Message extends Notice {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
