package com.elvovex.lib.comm.vote.control.impl;

import com.elvovex.lib.comm.vote.control.VoteControl;

/**
 * Passes each call on to the given control, as a slow network would (for testing).
 */
public class VoteDelayControl implements VoteControl {

	/**
	 * The control that calls are passed on to.
	 */
	private VoteControl control;

	public VoteDelayControl(VoteControl control) {
		this.control = control;
	}

}
