/*
 * Turns troops of a province back into its population, one for one, for DisbandAction.MOVES.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.DisbandAction;
import com.fentador.core.model.world.Province;

/**
 * Sends troops of the province home to its people.
 */
public class DisbandEvent extends EntityEvent {

	private int province;
	private int military;

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getMilitary() {
		return military;
	}

	public void setMilitary(int military) {
		this.military = military;
	}

	public Province getProvince(final World world) {
		return world.getProvinceList().get(province);
	}

	@Override
	protected int getMoves() {
		return DisbandAction.MOVES;
	}

	@Override
	protected void executeEvent(final World world) {
		final Province province = getProvince(world);
		// Capped at what the province holds now. For example, asking 500 from a province with 300
		// troops moves 300, leaving 0 troops and 300 more people.
		final int disband = Math.min(military, province.getMilitary());
		province.setMilitary(province.getMilitary() - disband);
		province.setPopulation(province.getPopulation() + disband);
	}

}
