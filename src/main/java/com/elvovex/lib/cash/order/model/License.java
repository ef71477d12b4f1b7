package com.elvovex.lib.cash.order.model;

/**
 * The content of a license code: the product licensed to a name, either through an order or
 * issued by an account (the other id is 0).
 */
public class License {

	/**
	 * An order or issuer of 0 marks which of the two sources is unused.
	 */
	private long product;
	private long order;
	private long issuer;
	private String name;

	public long getProduct() {
		return product;
	}

	public void setProduct(long product) {
		this.product = product;
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}

	public long getIssuer() {
		return issuer;
	}

	public void setIssuer(long issuer) {
		this.issuer = issuer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
