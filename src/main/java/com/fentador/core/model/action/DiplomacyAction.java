/*
 * An order carrying a treaty request to the entity at a stored index. isValid gates it on the game
 * setup, the recipient and the sender's moves. Once EntityAction.create accepts it, the recipient
 * index and the request go unchanged into a DiplomacyEvent.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.DiplomacyEvent;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.talk.DiplomacyRequest;

/**
 * Asks another living entity for a treaty; refused when the game has no diplomacy.
 */
public class DiplomacyAction extends EntityAction {

	/**
	 * Public so that CancelAction can demand the same 5 moves to end a treaty.
	 */
	public static final int MIN_MOVES = 5;

	private int recipient;
	/**
	 * Passed to the event as it is; isValid never looks at it, so any request, null included,
	 * passes the check.
	 */
	private DiplomacyRequest request;

	public int getRecipient() {
		return recipient;
	}

	public void setRecipient(int recipient) {
		this.recipient = recipient;
	}

	public DiplomacyRequest getRequest() {
		return request;
	}

	public void setRequest(DiplomacyRequest request) {
		this.request = request;
	}

	public Entity getRecipient(final World world) {
		return world.getEntityList().get(recipient);
	}

	public static DiplomacyAction create(final World world, final Entity entity, final int sequence, final Entity recipient, final DiplomacyRequest request) {
		final DiplomacyAction action = init(new DiplomacyAction(), world, entity, sequence);
		action.setRecipient(world.getEntityList().indexOf(recipient));
		action.setRequest(request);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		final Entity recipient = getRecipient(world);
		// The setup flag is tested first, so a game without diplomacy refuses before the recipient
		// is looked up; the recipient must be living, while the sender's life is checked in
		// EntityAction.create.
		return !world.getSetup().isNoDiplomacy() && recipient != entity && recipient.isAlive() && entity.getMoves() >= MIN_MOVES;
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final DiplomacyEvent event = new DiplomacyEvent();
		event.setRecipient(recipient);
		event.setRequest(request);
		return event;
	}

}
