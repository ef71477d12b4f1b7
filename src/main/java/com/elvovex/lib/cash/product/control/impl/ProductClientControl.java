package com.elvovex.lib.cash.product.control.impl;

import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.cash.product.control.ProductControl;

/**
 * Client side control for products talking to the server through the given client.
 */
public class ProductClientControl implements ProductControl {

	private IOClient client;

	/**
	 * All product requests to the server go through this client.
	 */
	public ProductClientControl(IOClient client) {
		this.client = client;
	}

}
