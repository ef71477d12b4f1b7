package com.elvovex.lib.cash.order.control.impl;

import com.elvovex.lib.cash.order.control.OrderControl;

/**
 * Wraps an order control, delaying each call (for testing under network lag).
 */
public class OrderDelayControl implements OrderControl {

	private OrderControl control;

	/**
	 * Keeps the wrapped control that calls are passed on to.
	 */
	public OrderDelayControl(OrderControl control) {
		this.control = control;
	}

}
