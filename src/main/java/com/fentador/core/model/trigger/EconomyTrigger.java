/*
 * Trigger that builds one EconomyEvent with the stored adjustment, runs it on the world at once
 * and returns it in a list. The adjustment is clamped when set, and getInfo labels its direction.
 */
package com.fentador.core.model.trigger;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EconomyEvent;
import com.fentador.core.model.event.EventList;

@SuppressWarnings("serial")
public class EconomyTrigger extends Trigger {

	private long adjustment;

	@Override
	protected EventList createEvents(World world) {
		// create single event
		EventList events = new EventList();
		EconomyEvent event = new EconomyEvent();
		event.setAdjustment(adjustment);
		events.add(event);
		// and execute it
		event.execute(world);
		return events;
	}

	public long getAdjustment() {
		return adjustment;
	}
	/**
	 * Values outside ±999999 are clamped to the nearest bound, so 1500000 is stored as 999999.
	 */
	public void setAdjustment(long adjustment) {
		// boundary check
		if (adjustment < -999999L) {
			adjustment = -999999L;
		} else if (adjustment > 999999L) {
			adjustment = 999999L;
		}
		this.adjustment = adjustment;
	}

	public String getName() {
		return "label.Economy[i18n]：经济";
	}
	public String getInfo() {
		// Zero counts as an upturn, and -500 gives "Downturn (-500)".
		return (adjustment >= 0 ? "Upturn" : "Downturn") + " (" + adjustment + ")";
	}

}
