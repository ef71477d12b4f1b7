/*
 * Trigger that builds one PlagueEvent with the stored effect fraction, runs it on the world at
 * once and returns it in a list. getInfo shows the effect as a whole percent.
 */
package com.fentador.core.model.trigger;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.event.PlagueEvent;

@SuppressWarnings("serial")
public class PlagueTrigger extends Trigger {

	private float effect;

	@Override
	protected EventList createEvents(World world) {
		// create single event
		EventList events = new EventList();
		PlagueEvent event = new PlagueEvent();
		event.setEffect(effect);
		events.add(event);
		// and execute it
		event.execute(world);
		return events;
	}

	public float getEffect() {
		return effect;
	}
	/**
	 * The effect is kept between 0.05 and 0.95, so 1.2 is stored as 0.95.
	 */
	public void setEffect(float effect) {
		// boundary check
		if (effect < 0.05f) {
			effect = 0.05f;
		} else if (effect > 0.95f) {
			effect = 0.95f;
		}
		this.effect = effect;
	}

	public String getName() {
		return "label.Plague[i18n]：瘟疫";
	}
	public String getInfo() {
		// The cast drops the fraction rather than rounding it, so 0.338 shows as 33%.
		return "Effect = " + (int)(effect * 100) + "%";
	}

}
