package com.elvovex.lib.cash.order.control.impl;

import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.cash.order.control.OrderControl;

/**
 * Client side control for orders talking to the server through the given client.
 */
public class OrderClientControl implements OrderControl {

	private IOClient client;

	/**
	 * Keeps the client that the requests go through.
	 */
	public OrderClientControl(IOClient client) {
		this.client = client;
	}

}
