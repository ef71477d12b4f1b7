/*
 * Offers a province swap. It wraps the entity's source province and the recipient's target
 * province, both by index, in a TradeInquiry sent to the recipient. No province moves here; the
 * swap happens only if the recipient confirms it through InquiryEvent. Costs TradeAction.MOVES.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.TradeAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.talk.TradeInquiry;
import com.fentador.core.model.world.Province;

/**
 * Offers the recipient to swap one of the entity's provinces for one of the recipient's.
 */
public class TradeEvent extends EntityEvent {

	private int recipient;
	/**
	 * Source and target are indexes into the world's province list, resolved only when the event
	 * executes.
	 */
	private int source;
	private int target;

	public int getRecipient() {
		return recipient;
	}

	public void setRecipient(int recipient) {
		this.recipient = recipient;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public Entity getRecipient(final World world) {
		return world.getEntityList().get(recipient);
	}

	public Province getSource(final World world) {
		return world.getProvinceList().get(source);
	}

	public Province getTarget(final World world) {
		return world.getProvinceList().get(target);
	}

	@Override
	protected int getMoves() {
		return TradeAction.MOVES;
	}

	@Override
	protected void executeEvent(final World world) {
		final TradeInquiry inquiry = new TradeInquiry();
		inquiry.setSender(getEntity(world));
		inquiry.setRecipient(getRecipient(world));
		inquiry.setSource(getSource(world));
		inquiry.setTarget(getTarget(world));
		inquiry.setTurn(world.getTurn() - 1);
		// One inquiry object is shared by both notice lists, so the recipient's InquiryEvent acts
		// on the same offer the sender holds.
		inquiry.getSender().getNoticeList().addOutgoing(inquiry);
		inquiry.getRecipient().getNoticeList().addIncoming(inquiry);
	}

}
