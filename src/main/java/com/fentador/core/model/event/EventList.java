package com.fentador.core.model.event;

import com.fentador.core.model.World;

import java.util.ArrayList;

/**
 * A list of events, executed in order.
 */
@SuppressWarnings("serial")
public class EventList extends ArrayList<Event> {

	public void execute(World world) {
		// Because size is read on every pass, events added during execution also run.
		for (int i = 0; i < size(); i++) {
			get(i).execute(world);
		}
	}

}
