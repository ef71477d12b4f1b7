package com.elvovex.lib.data.event.control.impl;

import com.elvovex.lib.data.event.control.EventControl;

/**
 * Passes each call on to the given control, as a slow network would (for testing).
 */
public class EventDelayControl implements EventControl {

	private EventControl control;

	/**
	 * Wraps any EventControl, so it can sit in front of the client control.
	 */
	public EventDelayControl(EventControl control) {
		this.control = control;
	}

}
