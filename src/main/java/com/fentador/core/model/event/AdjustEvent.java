/*
 * Copies a chosen tax rate and the economy and military spending onto the acting entity. Its move
 * cost is 0, so EntityEvent.execute leaves the entity's moves unchanged.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;

/**
 * Sets the entity's tax rate and spending on economy and military.
 */
public class AdjustEvent extends EntityEvent {

	/**
	 * Stored as given, with no range check. IncomeEvent later reads both spending values as
	 * percent of the tax.
	 */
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

	@Override
	protected int getMoves() {
		return 0;
	}

	@Override
	protected void executeEvent(final World world) {
		getEntity(world).setTaxRate(taxRate);
		getEntity(world).setSpendingEconomy(spendingEconomy);
		getEntity(world).setSpendingMilitary(spendingMilitary);
	}

}
