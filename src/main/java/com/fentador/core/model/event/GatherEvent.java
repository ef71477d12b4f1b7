/*
 * Turns money into troops in a province. The troops added are what
 * GatherAction.getEstimatedMilitary gives for the sum in the current world, and the entity pays
 * that sum. Costs GatherAction.MOVES.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.GatherAction;
import com.fentador.core.model.world.Province;

/**
 * Spends money to rally troops in the entity's province.
 */
public class GatherEvent extends EntityEvent {

	private int province;
	private long money;

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public Province getProvince(final World world) {
		return world.getProvinceList().get(province);
	}

	@Override
	protected int getMoves() {
		return GatherAction.MOVES;
	}

	@Override
	protected void executeEvent(final World world) {
		final Province province = getProvince(world);
		province.setMilitary(province.getMilitary() + GatherAction.getEstimatedMilitary(world, province, money));
		// The whole requested sum is charged, however many troops it bought.
		getEntity(world).setMoney(getEntity(world).getMoney() - money);
	}

}
