/*
 * An order to remove a building, holding the same province index and building type as BuildAction.
 * isValid needs the building to be present rather than absent and asks for one move with no money
 * check, and once EntityAction.create accepts the order, createEvent hands both values to a
 * DestroyEvent.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.DestroyEvent;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.Province;

/**
 * Pulls down a building of an own province.
 */
public class DestroyAction extends EntityAction {

	/**
	 * One move for any building, unlike the per-building move counts of BuildAction.
	 */
	public static final int MOVES = 1;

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

	public static DestroyAction create(final World world, final Entity entity, final int sequence, final Province province, final Building building) {
		final DestroyAction action = init(new DestroyAction(), world, entity, sequence);
		action.setProvince(world.getProvinceList().indexOf(province));
		action.setBuilding(building);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		final Province province = getProvince(world);
		// Fortification, tower, and anything else as town: the same split BuildAction uses, so any
		// other value is checked as a town.
		final boolean built = building == Building.FORTIFICATION ? province.isFortified()
				: building == Building.TOWER ? province.isTower() : province.isTown();
		// Passes only when the flag is already set, the opposite of BuildAction's test.
		return province.getOwner() == entity && built && entity.getMoves() >= MOVES;
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final DestroyEvent event = new DestroyEvent();
		event.setProvince(province);
		event.setBuilding(building);
		return event;
	}

}
