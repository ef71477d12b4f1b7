package com.elvovex.lib.cash.order.model;

/**
 * The status of a purchase as shown to its referrer.
 */
public enum PurchaseStatus {
	/**
	 * Referrers see only these outcomes, never a pending or unpaid order.
	 */
	COMPLETED,
	REFUNDED,
	INVALID
}
