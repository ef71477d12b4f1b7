/*
 * Makes the acting entity owner of a province picked by index and charges the market's future
 * province cost for its population, economy and military. Only the owner changes, so all of these
 * pass over with the province. Costs PurchaseAction.MOVES.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.PurchaseAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Province;

/**
 * Buys a province without owner, with its people, economy and troops.
 */
public class PurchaseEvent extends EntityEvent {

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

	@Override
	protected int getMoves() {
		return PurchaseAction.MOVES;
	}

	@Override
	protected void executeEvent(final World world) {
		final Province province = getProvince(world);
		final Entity entity = getEntity(world);
		// The price is read from the province before ownership changes.
		entity.setMoney(entity.getMoney() - world.getMarket().getProvinceCostFuture(province.getPopulation(), province.getEconomy(), province.getMilitary()));
		province.setOwner(entity);
	}

}
