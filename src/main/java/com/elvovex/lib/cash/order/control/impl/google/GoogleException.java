package com.elvovex.lib.cash.order.control.impl.google;

/**
 * Thrown when a Google order is refused.
 */
public class GoogleException extends Exception {

	public GoogleException(String message) {
		super(message);
	}

}
