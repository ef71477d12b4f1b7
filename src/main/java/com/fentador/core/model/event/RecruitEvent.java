/*
 * Moves a number of people into a province's troops, one for one, and charges the market's
 * recruiting cost for that number. Costs RecruitAction.MOVES.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.action.RecruitAction;
import com.fentador.core.model.world.Province;

/**
 * Recruits troops from the province's people, for money.
 */
public class RecruitEvent extends EntityEvent {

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
		return RecruitAction.MOVES;
	}

	@Override
	protected void executeEvent(final World world) {
		final Province province = getProvince(world);
		// Troops and people change by the same amount, so their sum stays the same. For example,
		// 100 recruits from 1000 people and 50 troops give 900 people and 150 troops.
		province.setMilitary(province.getMilitary() + military);
		province.setPopulation(province.getPopulation() - military);
		getEntity(world).setMoney(getEntity(world).getMoney() - world.getMarket().getRecruitingCost(military));
	}

}
