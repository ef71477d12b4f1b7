package com.elvovex.lib.cash.order.control;

/**
 * Thrown when an order cannot be executed (e.g. an invalid upgrade); unchecked, so the logic can
 * catch it apart around any store call.
 */
public class OrderException extends RuntimeException {

	/**
	 * Unchecked, so the store methods it passes through need not declare it.
	 */
	public OrderException(String message) {
		super(message);
	}

}
