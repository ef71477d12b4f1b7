package com.elvovex.lib.cash.order.control.impl.google;

/**
 * A purchase as Google Play reports it. The product id ends in the article id (e.g.
 * "article_12"); the developer payload is "buyer,receiver[,referrer]" (account ids).
 */
public class GoogleOrder {

	/** The purchase states that Google Play reports. */
	public enum PurchaseState {
		/**
		 * The order matters: the ordinal is what goes to the server.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED
	}

	private PurchaseState purchaseState;
	private String orderId;
	private String productId;
	private String notificationId;
	private long purchaseTime;
	private String developerPayload;

	public PurchaseState getPurchaseState() {
		return purchaseState;
	}

	public void setPurchaseState(PurchaseState purchaseState) {
		this.purchaseState = purchaseState;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	/**
	 * Returns the article id: the digits that the product id ends in.
	 */
	public static long parseArticleId(String productId) {
		int start = productId.length();
		// Walks back over the trailing digits, so "article_12" gives 12. With no trailing digits
		// the substring is empty and Long.parseLong throws NumberFormatException.
		while ((start > 0) && Character.isDigit(productId.charAt(start - 1))) {
			start--;
		}
		return Long.parseLong(productId.substring(start));
	}

	public static long parseBuyer(String developerPayload) {
		return parsePayload(developerPayload, 0);
	}

	public static long parseReceiver(String developerPayload) {
		return parsePayload(developerPayload, 1);
	}

	/** Returns the referrer's id or 0 if none. */
	public static long parseReferrer(String developerPayload) {
		return parsePayload(developerPayload, 2);
	}

	private static long parsePayload(String developerPayload, int index) {
		String[] ids = developerPayload.split(",");
		// A missing position gives 0; for example, "4,7" has buyer 4, receiver 7 and referrer 0.
		// Spaces around ids are allowed, but a non-numeric id throws NumberFormatException.
		return (index < ids.length) ? Long.parseLong(ids[index].trim()) : 0;
	}

}
