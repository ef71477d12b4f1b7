/*
 * An order to put up one building in a province, stored as a province index and a building type so
 * it can be checked again against the world it runs in. EntityAction.create calls isValid with the
 * current world and, only when that passes and the entity lives, calls createEvent, whose
 * BuildEvent carries the same two values; executing that event applies the order.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.BuildEvent;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.Province;

/**
 * Builds a fortification, watch tower or town in an own province that lacks it, for money.
 */
public class BuildAction extends EntityAction {

	/**
	 * Index into the world's province list, set in create by indexOf and resolved again by
	 * getProvince(World).
	 */
	private int province;
	private Building building;

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public Building getBuilding() {
		return building;
	}

	public void setBuilding(Building building) {
		this.building = building;
	}

	public Province getProvince(final World world) {
		return world.getProvinceList().get(province);
	}

	/**
	 * The moves a building takes: fortification 5, tower 3, town 25.
	 */
	public static int getMoves(final Building building) {
		// Any value other than fortification or tower, null included, counts as a town and takes
		// 25 moves.
		return building == Building.FORTIFICATION ? 5 : building == Building.TOWER ? 3 : 25;
	}

	public static long getMoney(final World world, final Building building) {
		// As in getMoves, every value other than fortification or tower is priced at the market's
		// town cost.
		return building == Building.FORTIFICATION ? world.getMarket().getFortifyCost()
				: building == Building.TOWER ? world.getMarket().getTowerCost() : world.getMarket().getTownCost();
	}

	public static BuildAction create(final World world, final Entity entity, final int sequence, final Province province, final Building building) {
		final BuildAction action = init(new BuildAction(), world, entity, sequence);
		action.setProvince(world.getProvinceList().indexOf(province));
		action.setBuilding(building);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		final Province province = getProvince(world);
		// The flag checked follows the same split as getMoves and getMoney, so a province that
		// already has the building refuses the order.
		final boolean built = building == Building.FORTIFICATION ? province.isFortified()
				: building == Building.TOWER ? province.isTower() : province.isTown();
		// Moves and money are only compared here, not taken; e.g. a tower needs at least 3 moves
		// and the market's tower cost, and ownership is tested by identity.
		return province.getOwner() == entity && !built && entity.getMoves() >= getMoves(building)
				&& entity.getMoney() >= getMoney(world, building);
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final BuildEvent event = new BuildEvent();
		event.setProvince(province);
		event.setBuilding(building);
		return event;
	}

}
