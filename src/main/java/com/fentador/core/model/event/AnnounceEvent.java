package com.fentador.core.model.event;

import com.fentador.core.model.World;

/**
 * An announcement of the scenario; it changes nothing.
 */
public class AnnounceEvent extends Event {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * This extends Event, not EntityEvent, so no entity pays moves for it.
	 */
	@Override
	public void execute(final World world) {
		// nothing changes
	}

}
