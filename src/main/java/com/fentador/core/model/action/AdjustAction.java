/*
 * Builds an adjust order with create, checks it against the world in isValid, and turns it into an
 * AdjustEvent carrying the same three values. isValid and createEvent override hooks of
 * EntityAction.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.AdjustEvent;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.player.Entity;

/**
 * Sets the tax rate and the spending on economy and military (each 0 to 100); refused when
 * the game has no empire management.
 */
public class AdjustAction extends EntityAction {

	private int taxRate;
	private int spendingEconomy;
	private int spendingMilitary;

	public int getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(int taxRate) {
		this.taxRate = taxRate;
	}

	public int getSpendingEconomy() {
		return spendingEconomy;
	}

	public void setSpendingEconomy(int spendingEconomy) {
		this.spendingEconomy = spendingEconomy;
	}

	public int getSpendingMilitary() {
		return spendingMilitary;
	}

	public void setSpendingMilitary(int spendingMilitary) {
		this.spendingMilitary = spendingMilitary;
	}

	public static AdjustAction create(final World world, final Entity entity, final int sequence, final int taxRate, final int spendingEconomy, final int spendingMilitary) {
		// init sets the world, entity and sequence shared by every entity action; the three values
		// are set afterwards.
		final AdjustAction action = init(new AdjustAction(), world, entity, sequence);
		action.setTaxRate(taxRate);
		action.setSpendingEconomy(spendingEconomy);
		action.setSpendingMilitary(spendingMilitary);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		// The bounds are inclusive, so 0 and 100 pass, while a single value such as 101 or -1
		// refuses the whole order.
		return !world.getSetup().isNoManagement() && taxRate >= 0 && taxRate <= 100
				&& spendingEconomy >= 0 && spendingEconomy <= 100 && spendingMilitary >= 0 && spendingMilitary <= 100;
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		// The values are copied into the event when it is made, so changing the action later does
		// not alter an event already created.
		final AdjustEvent event = new AdjustEvent();
		event.setTaxRate(taxRate);
		event.setSpendingEconomy(spendingEconomy);
		event.setSpendingMilitary(spendingMilitary);
		return event;
	}

}
