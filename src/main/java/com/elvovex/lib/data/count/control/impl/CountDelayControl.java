package com.elvovex.lib.data.count.control.impl;

import com.elvovex.lib.data.count.control.CountControl;

/**
 * Passes each call on to the given control, as a slow network would (for testing).
 */
public class CountDelayControl implements CountControl {

	private CountControl control;

	/**
	 * Wraps any CountControl, so it can sit in front of the client control.
	 */
	public CountDelayControl(CountControl control) {
		this.control = control;
	}

}
