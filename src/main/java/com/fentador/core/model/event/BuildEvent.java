/*
 * Sets one building flag on a province picked by index and charges the entity the price
 * BuildAction.getMoney gives for that building in the current world. The move cost comes from
 * BuildAction.getMoves, and EntityEvent.execute takes it after executeEvent runs.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.BuildAction;
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.Province;

/**
 * Builds a fortification, watch tower or town in the entity's province, for money.
 */
public class BuildEvent extends EntityEvent {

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

	@Override
	protected int getMoves() {
		return BuildAction.getMoves(building);
	}

	@Override
	protected void executeEvent(final World world) {
		final Province province = getProvince(world);
		// Any building other than fortification or tower takes the town branch, null included.
		if (building == Building.FORTIFICATION) {
			province.setFortified(true);
		} else if (building == Building.TOWER) {
			province.setTower(true);
		} else {
			province.setTown(true);
		}
		getEntity(world).setMoney(getEntity(world).getMoney() - BuildAction.getMoney(world, building));
	}

}
