/*
 * An offer to swap provinces, kept as three indices: the recipient entity, the sender's province
 * and the recipient's province. isValid resolves all three against the current world, so a
 * province that changed hands after the order was made fails it. The accepted order becomes a
 * TradeEvent carrying the three indices.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.event.TradeEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Province;

/**
 * Offers the recipient to swap an own province for one of the recipient's.
 */
public class TradeAction extends EntityAction {

	public static final int MOVES = 5;

	private int recipient;
	/**
	 * Province the sender would give up.
	 */
	private int source;
	/**
	 * Province the sender wants from the recipient.
	 */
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

	public static TradeAction create(final World world, final Entity entity, final int sequence, final Entity recipient, final Province source, final Province target) {
		final TradeAction action = init(new TradeAction(), world, entity, sequence);
		action.setRecipient(world.getEntityList().indexOf(recipient));
		action.setSource(world.getProvinceList().indexOf(source));
		// Source and target index the same world province list.
		action.setTarget(world.getProvinceList().indexOf(target));
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		final Entity recipient = getRecipient(world);
		// The setup flag refuses first; the target must belong to this very recipient, so naming a
		// third entity's province fails, and the sender must still own the source.
		return !world.getSetup().isNoTrading() && recipient != null && recipient != entity && getSource(world).getOwner() == entity
				&& getTarget(world).getOwner() == recipient && entity.getMoves() >= MOVES;
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final TradeEvent event = new TradeEvent();
		event.setRecipient(recipient);
		event.setSource(source);
		event.setTarget(target);
		return event;
	}

}
