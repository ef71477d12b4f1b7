package com.elvovex.lib.data.count.control.impl;

import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.data.count.control.CountControl;

/**
 * Client side of the counts: it talks to the server through the given client.
 */
public class CountClientControl implements CountControl {

	private IOClient client;

	/**
	 * Only stores the client; the constructor opens no connection.
	 */
	public CountClientControl(IOClient client) {
		this.client = client;
	}

}
