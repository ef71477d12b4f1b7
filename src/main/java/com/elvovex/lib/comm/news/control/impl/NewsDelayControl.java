package com.elvovex.lib.comm.news.control.impl;

import com.elvovex.lib.comm.news.control.NewsControl;

/**
 * Passes each call on to the given control, as a slow network would (for testing).
 */
public class NewsDelayControl implements NewsControl {

	/**
	 * The control that calls are passed on to.
	 */
	private NewsControl control;

	public NewsDelayControl(NewsControl control) {
		this.control = control;
	}

}
