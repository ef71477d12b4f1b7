package com.elvovex.lib.data.honor.control.impl;

import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.data.honor.control.HonorControl;

/**
 * Client side of the an honor statistic: it talks to the server through the given client.
 */
public class HonorClientControl implements HonorControl {

	private IOClient client;

	/**
	 * Only stores the client; the constructor opens no connection.
	 */
	public HonorClientControl(IOClient client) {
		this.client = client;
	}

}
