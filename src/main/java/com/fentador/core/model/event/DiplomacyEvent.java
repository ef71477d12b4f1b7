/*
 * Turns a diplomacy action into a DiplomacyInquiry sent from the acting entity to the recipient.
 * No relation changes here; the request takes effect only if the recipient's InquiryEvent confirms
 * it. Costs DiplomacyAction.MIN_MOVES.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.DiplomacyAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.talk.DiplomacyInquiry;
import com.fentador.core.model.talk.DiplomacyRequest;

/**
 * Sends the recipient a diplomacy inquiry, which takes effect if the recipient confirms it.
 */
public class DiplomacyEvent extends EntityEvent {

	private int recipient;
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

	@Override
	protected int getMoves() {
		return DiplomacyAction.MIN_MOVES;
	}

	@Override
	protected void executeEvent(final World world) {
		final DiplomacyInquiry inquiry = new DiplomacyInquiry();
		inquiry.setSender(getEntity(world));
		inquiry.setRecipient(getRecipient(world));
		inquiry.setRequest(request);
		// Stamped one turn before the world's current turn, like the other notices these events
		// post.
		inquiry.setTurn(world.getTurn() - 1);
		// The same inquiry object goes into both notice lists: outgoing for the sender and
		// incoming for the recipient.
		inquiry.getSender().getNoticeList().addOutgoing(inquiry);
		inquiry.getRecipient().getNoticeList().addIncoming(inquiry);
	}

}
