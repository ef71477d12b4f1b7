package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;

/**
 * A plague: every province loses the effect's share of its people and troops.
 */
public class PlagueEvent extends Event {

	/**
	 * The share lost: 0 changes nothing, and 1 empties every province.
	 */
	private float effect;

	public float getEffect() {
		return effect;
	}

	public void setEffect(float effect) {
		this.effect = effect;
	}

	@Override
	public void execute(final World world) {
		final ProvinceList provinces = world.getProvinceList();
		// Every province is hit, with or without owner. Results are rounded to whole people and
		// troops.
		for (int i = 0; i < provinces.size(); i++) {
			final Province province = provinces.get(i);
			// e.g. an effect of 0.25 leaves 750 of 1000
			province.setPopulation(Math.round(province.getPopulation() * (1 - effect)));
			province.setMilitary(Math.round(province.getMilitary() * (1 - effect)));
		}
	}

}
