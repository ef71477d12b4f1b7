package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.event.GatherEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Province;

/**
 * Spends money to rally troops in an own province; the more people, the more come.
 */
public class GatherAction extends EntityAction {

	public static final int MOVES = 10;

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

	/**
	 * Returns the troops the money rallies in the province: a quarter unit per money at full
	 * population, e.g. 1000 money in a province of 50000 people rally 125.
	 */
	public static int getEstimatedMilitary(final World world, final Province province, final long money) {
		// Multiplying before dividing keeps small sums from rounding to 0 early. The result still
		// rounds down, so a little money in a thinly peopled province can rally 0 troops.
		return (int)(money * province.getPopulation() / Province.MAX_POPULATION / 4);
	}

	public static GatherAction create(final World world, final Entity entity, final int sequence, final Province province, final long money) {
		final GatherAction action = init(new GatherAction(), world, entity, sequence);
		action.setProvince(world.getProvinceList().indexOf(province));
		action.setMoney(money);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		// Money from 1 up to all the entity holds; 0 or negative money refuses the order, as do
		// fewer than 10 moves.
		return getProvince(world).getOwner() == entity && money > 0 && money <= entity.getMoney() && entity.getMoves() >= MOVES;
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final GatherEvent event = new GatherEvent();
		event.setProvince(province);
		event.setMoney(money);
		return event;
	}

}
