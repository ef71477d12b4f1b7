package com.elvovex.lib.cash.order.model;

/**
 * The status of an order. Stored by ordinal: new constants go last.
 */
public enum OrderStatus {
	/** Not (yet) paid: canceled, denied, expired, failed or voided. */
	INCOMPLETE,
	/** Payment is pending. */
	COMPLETING,
	/** Paid: the order is executed. */
	COMPLETED,
	/** The payment was refunded or reversed. */
	REFUNDED,
	/** The order is invalid (e.g. wrong amount or article). */
	FAILURE;

	/**
	 * True if the order is paid and its holdings are granted.
	 */
	public boolean isExecuted() {
		// Only COMPLETED grants holdings: COMPLETING is still pending and REFUNDED was paid back.
		return this == COMPLETED;
	}
}
