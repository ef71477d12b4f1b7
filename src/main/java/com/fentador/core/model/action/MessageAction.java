/*
 * An order to deliver text to the entity at a stored index; isValid checks the setup, the
 * recipient and the text, and the accepted order becomes a MessageEvent with the same index and
 * text.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.event.MessageEvent;
import com.fentador.core.model.player.Entity;

/**
 * Sends another entity a text; refused when the game has no messaging.
 */
public class MessageAction extends EntityAction {

	public static final int MOVES = 1;

	private int recipient;
	/**
	 * isValid refuses only null; the length and content are not checked.
	 */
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

	public static MessageAction create(final World world, final Entity entity, final int sequence, final Entity recipient, final String text) {
		final MessageAction action = init(new MessageAction(), world, entity, sequence);
		action.setRecipient(world.getEntityList().indexOf(recipient));
		action.setText(text);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		// Unlike DiplomacyAction, the recipient need not be alive, and a message costs one move.
		return !world.getSetup().isNoMessaging() && getRecipient(world) != entity && text != null && entity.getMoves() >= MOVES;
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final MessageEvent event = new MessageEvent();
		event.setRecipient(recipient);
		event.setText(text);
		return event;
	}

}
