package com.elvovex.lib.data.value.control.impl;

import com.elvovex.lib.data.value.control.ValueControl;

/**
 * Passes each call on to the given control, as a slow network would (for testing).
 */
public class ValueDelayControl implements ValueControl {

	private ValueControl control;

	/**
	 * Wraps any ValueControl, so it can sit in front of the client control.
	 */
	public ValueDelayControl(ValueControl control) {
		this.control = control;
	}

}
