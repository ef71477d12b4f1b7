/*
 * An order to end a treaty with the entity at a stored index; isValid checks it when
 * EntityAction.create runs it, and the CancelEvent it becomes carries only that index.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.CancelEvent;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.player.Entity;

/**
 * Ends a cancelable treaty with another entity.
 */
public class CancelAction extends EntityAction {

	private int recipient;

	public int getRecipient() {
		return recipient;
	}

	public void setRecipient(int recipient) {
		this.recipient = recipient;
	}

	public Entity getRecipient(final World world) {
		return world.getEntityList().get(recipient);
	}

	public static CancelAction create(final World world, final Entity entity, final int sequence, final Entity recipient) {
		final CancelAction action = init(new CancelAction(), world, entity, sequence);
		// The recipient is kept as an index into the entity list so the action resolves again
		// against the world it runs in.
		action.setRecipient(world.getEntityList().indexOf(recipient));
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		final Entity recipient = getRecipient(world);
		// Uses the diplomacy minimum of 5 moves from DiplomacyAction; the relation must report
		// itself cancelable, and the recipient need not be alive.
		return recipient != entity && entity.getDiplomacy().getRelation(recipient).isCancelable() && entity.getMoves() >= DiplomacyAction.MIN_MOVES;
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final CancelEvent event = new CancelEvent();
		event.setRecipient(recipient);
		return event;
	}

}
