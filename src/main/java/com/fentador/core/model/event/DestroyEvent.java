/*
 * Clears one building flag on a province chosen by index, for DestroyAction.MOVES, which
 * EntityEvent.execute subtracts afterwards. Unlike BuildEvent, it charges no money.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.DestroyAction;
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.Province;

/**
 * Pulls down a fortification, watch tower or town in the entity's province.
 */
public class DestroyEvent extends EntityEvent {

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
		return DestroyAction.MOVES;
	}

	@Override
	protected void executeEvent(final World world) {
		final Province province = getProvince(world);
		// Anything but fortification or tower clears the town flag, null included. A flag that is
		// already false stays false.
		if (building == Building.FORTIFICATION) {
			province.setFortified(false);
		} else if (building == Building.TOWER) {
			province.setTower(false);
		} else {
			province.setTown(false);
		}
	}

}
