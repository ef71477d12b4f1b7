/*
 * An order to give money to the entity at a stored index. isValid checks the setup, the recipient
 * and the amount against the sender's funds, and the accepted order becomes a SupportEvent with
 * the index and the amount.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.event.SupportEvent;
import com.fentador.core.model.player.Entity;

/**
 * Sends another entity money; only in games with transactions.
 */
public class SupportAction extends EntityAction {

	public static final int MOVES = 20;

	private int recipient;
	/**
	 * Amount to send, a long like the entity's money.
	 */
	private long money;

	public int getRecipient() {
		return recipient;
	}

	public void setRecipient(int recipient) {
		this.recipient = recipient;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public Entity getRecipient(final World world) {
		return world.getEntityList().get(recipient);
	}

	public static SupportAction create(final World world, final Entity entity, final int sequence, final Entity recipient, final long money) {
		final SupportAction action = init(new SupportAction(), world, entity, sequence);
		action.setRecipient(world.getEntityList().indexOf(recipient));
		action.setMoney(money);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		// The amount must lie from 1 up to all of the sender's money, e.g. with 500 any of 1 to
		// 500 passes; the recipient need not be alive, and 20 moves are needed whatever the
		// amount.
		return world.getSetup().isTransactions() && getRecipient(world) != entity && money > 0 && money <= entity.getMoney()
				&& entity.getMoves() >= MOVES;
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final SupportEvent event = new SupportEvent();
		event.setRecipient(recipient);
		event.setMoney(money);
		return event;
	}

}
