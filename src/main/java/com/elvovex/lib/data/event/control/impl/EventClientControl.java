package com.elvovex.lib.data.event.control.impl;

import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.data.event.control.EventControl;

/**
 * Client side of the an event statistic: it talks to the server through the given client.
 */
public class EventClientControl implements EventControl {

	private IOClient client;

	/**
	 * Only stores the client; the constructor opens no connection.
	 */
	public EventClientControl(IOClient client) {
		this.client = client;
	}

}
