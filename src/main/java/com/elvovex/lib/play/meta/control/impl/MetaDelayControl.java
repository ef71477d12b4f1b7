package com.elvovex.lib.play.meta.control.impl;

import com.elvovex.lib.play.meta.control.MetaControl;

/**
 * Wraps a meta control, delaying each call (for testing under network lag).
 */
public class MetaDelayControl implements MetaControl {

	/**
	 * The wrapped control that each delayed call is passed on to.
	 */
	private MetaControl control;

	public MetaDelayControl(MetaControl control) {
		this.control = control;
	}
}
