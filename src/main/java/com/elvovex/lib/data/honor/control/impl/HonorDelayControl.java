package com.elvovex.lib.data.honor.control.impl;

import com.elvovex.lib.data.honor.control.HonorControl;

/**
 * Passes each call on to the given control, as a slow network would (for testing).
 */
public class HonorDelayControl implements HonorControl {

	private HonorControl control;

	/**
	 * Wraps any HonorControl, so it can sit in front of the client control.
	 */
	public HonorDelayControl(HonorControl control) {
		this.control = control;
	}

}
