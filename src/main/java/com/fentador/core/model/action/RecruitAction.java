/*
 * An order to turn people of a province into troops, kept as a province index and a count. isValid
 * caps the count by the province's population and asks the market what that many recruits cost;
 * the accepted order becomes a RecruitEvent with both values.
 */
package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.event.RecruitEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Province;

/**
 * Recruits troops from the people of an own province, for money.
 */
public class RecruitAction extends EntityAction {

	public static final int MOVES = 10;

	private int province;
	/**
	 * Number of troops wanted, which isValid compares with the province's population.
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

	public static RecruitAction create(final World world, final Entity entity, final int sequence, final Province province, final int military) {
		final RecruitAction action = init(new RecruitAction(), world, entity, sequence);
		action.setProvince(world.getProvinceList().indexOf(province));
		action.setMilitary(military);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		final Province province = getProvince(world);
		// The count ranges from 1 to the population, e.g. 5000 people allow up to 5000 recruits;
		// the cost depends only on the count, not on the province.
		return province.getOwner() == entity && military > 0 && military <= province.getPopulation()
				&& entity.getMoves() >= MOVES && entity.getMoney() >= world.getMarket().getRecruitingCost(military);
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final RecruitEvent event = new RecruitEvent();
		event.setProvince(province);
		event.setMilitary(military);
		return event;
	}

}
