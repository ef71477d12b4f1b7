package com.fentador.core.model.talk;

import com.fentador.core.model.player.Entity;

/**
 * Something one entity sends another during a turn, dated by turn.
 */
public abstract class Notice {

	/**
	 * These are protected so subclasses reach them directly. Sender and recipient may be the same
	 * entity.
	 */
	protected Entity sender;
	protected Entity recipient;
	/**
	 * The turn the notice is dated by.
	 */
	private int turn;

	/**
	 * The text the recipient reads.
	 */
	public abstract String getText();

	public Entity getSender() {
		return sender;
	}

	public void setSender(Entity sender) {
		this.sender = sender;
	}

	public Entity getRecipient() {
		return recipient;
	}

	public void setRecipient(Entity recipient) {
		this.recipient = recipient;
	}

	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

}
