/*
 * An order to release troops from a province, kept as a province index and a count. isValid bounds
 * the count by what the province holds, and the accepted order becomes a DisbandEvent with the
 * same two values.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.DisbandEvent;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Province;

/**
 * Sends troops of an own province home.
 */
public class DisbandAction extends EntityAction {

	public static final int MOVES = 1;

	private int province;
	/**
	 * Number of troops to send home, not the province's total.
	 */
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

	public static DisbandAction create(final World world, final Entity entity, final int sequence, final Province province, final int military) {
		final DisbandAction action = init(new DisbandAction(), world, entity, sequence);
		action.setProvince(world.getProvinceList().indexOf(province));
		action.setMilitary(military);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		final Province province = getProvince(world);
		// The count must lie from 1 up to the province's troops, e.g. with 40 there any of 1 to 40
		// passes while 0 or 41 fails; one move is needed whatever the count.
		return province.getOwner() == entity && military > 0 && military <= province.getMilitary() && entity.getMoves() >= MOVES;
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final DisbandEvent event = new DisbandEvent();
		event.setProvince(province);
		event.setMilitary(military);
		return event;
	}

}
