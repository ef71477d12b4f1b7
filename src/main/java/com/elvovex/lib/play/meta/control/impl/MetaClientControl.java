package com.elvovex.lib.play.meta.control.impl;

import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.play.meta.control.MetaControl;

/**
 * Client side of the meta control, talking to the server through the client.
 */
public class MetaClientControl implements MetaControl {

	/**
	 * Every call of this control goes to the server through this client.
	 */
	private IOClient client;

	public MetaClientControl(IOClient client) {
		this.client = client;
	}
}
