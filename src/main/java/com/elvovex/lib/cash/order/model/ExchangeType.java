package com.elvovex.lib.cash.order.model;

/**
 * The kind of payment exchange. Stored by ordinal: new constants go last.
 */
public enum ExchangeType {
	PAYPAL,
	/**
	 * Stored data holds PAYPAL as 0 and GOOGLE as 1.
	 */
	GOOGLE
}
