package com.elvovex.lib.cash.product.control.impl;

import com.elvovex.lib.cash.product.control.ProductControl;

/**
 * Wraps a product control, delaying each call (for testing under network lag).
 */
public class ProductDelayControl implements ProductControl {

	private ProductControl control;

	/**
	 * Wrap any control in this one to test under network lag.
	 */
	public ProductDelayControl(ProductControl control) {
		this.control = control;
	}

}
