package com.elvovex.lib.data.value.control.impl;

import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.data.value.control.ValueControl;

/**
 * Client side of the a value statistic: it talks to the server through the given client.
 */
public class ValueClientControl implements ValueControl {

	private IOClient client;

	/**
	 * Only stores the client; the constructor opens no connection.
	 */
	public ValueClientControl(IOClient client) {
		this.client = client;
	}

}
