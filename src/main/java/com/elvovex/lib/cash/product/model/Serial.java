/*
 * Describes a serial number for a product, with the count and duration it carries plus who issued
 * it and when, and who activated it and when. Each field is set independently with no checks
 * between them.
 */
package com.elvovex.lib.cash.product.model;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.role.user.model.Account;

/**
 * A serial number for a product, issued by one account and activated by another.
 */
public class Serial {

	private long id;
	private String number;
	private Product product;
	/**
	 * The count and duration are the same kind of pair that Article carries, stored here as longs
	 * that default to zero.
	 */
	private long count;
	private long duration;
	private Account issuer;
	private DateTime issuance;
	/**
	 * The activator and activation start as null. Nothing here keeps them in step with each other,
	 * or ensures the activator differs from the issuer.
	 */
	private Account activator;
	private DateTime activation;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public Account getIssuer() {
		return issuer;
	}

	public void setIssuer(Account issuer) {
		this.issuer = issuer;
	}

	public DateTime getIssuance() {
		return issuance;
	}

	public void setIssuance(DateTime issuance) {
		this.issuance = issuance;
	}

	public Account getActivator() {
		return activator;
	}

	public void setActivator(Account activator) {
		this.activator = activator;
	}

	public DateTime getActivation() {
		return activation;
	}

	public void setActivation(DateTime activation) {
		this.activation = activation;
	}

}
