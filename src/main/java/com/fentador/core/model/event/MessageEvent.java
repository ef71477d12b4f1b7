/*
 * Posts a text message from the acting entity to the recipient picked by index, for
 * MessageAction.MOVES. The text is stored as given.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.MessageAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.talk.Message;

/**
 * Delivers a text message to the recipient.
 */
public class MessageEvent extends EntityEvent {

	private int recipient;
	private String text;

	public int getRecipient() {
		return recipient;
	}

	public void setRecipient(int recipient) {
		this.recipient = recipient;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Entity getRecipient(final World world) {
		return world.getEntityList().get(recipient);
	}

	@Override
	protected int getMoves() {
		return MessageAction.MOVES;
	}

	@Override
	protected void executeEvent(final World world) {
		final Message message = new Message();
		message.setSender(getEntity(world));
		message.setRecipient(getRecipient(world));
		message.setText(text);
		// Stamped one less than the world's turn. EspionageEvent reports messages within the last
		// two stamps of this kind.
		message.setTurn(world.getTurn() - 1);
		message.getSender().getNoticeList().addOutgoing(message);
		message.getRecipient().getNoticeList().addIncoming(message);
	}

}
