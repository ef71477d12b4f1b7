/*
 * An order to buy a province that has no owner, kept as its index. isValid asks the market for the
 * province's future cost from its population, economy and military and compares it with the
 * buyer's money. The accepted order becomes a PurchaseEvent that carries only the province index.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.event.PurchaseEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Province;

/**
 * Buys a province without owner; only in games with transactions.
 */
public class PurchaseAction extends EntityAction {

	public static final int MOVES = 25;

	private int province;

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public Province getProvince(final World world) {
		return world.getProvinceList().get(province);
	}

	public static PurchaseAction create(final World world, final Entity entity, final int sequence, final Province province) {
		final PurchaseAction action = init(new PurchaseAction(), world, entity, sequence);
		action.setProvince(world.getProvinceList().indexOf(province));
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		final Province province = getProvince(world);
		// The price is only compared here, not deducted; the owner must be null, so a province
		// held by any entity, the buyer included, is refused.
		return world.getSetup().isTransactions() && province.getOwner() == null && entity.getMoves() >= MOVES
				&& entity.getMoney() >= world.getMarket().getProvinceCostFuture(province.getPopulation(), province.getEconomy(), province.getMilitary());
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final PurchaseEvent event = new PurchaseEvent();
		event.setProvince(province);
		return event;
	}

}
