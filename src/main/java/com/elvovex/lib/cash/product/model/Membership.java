/*
 * Ties one owner account to one product with an expiration date, in plain fields set without
 * checks.
 */
package com.elvovex.lib.cash.product.model;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.role.user.model.Account;

/**
 * An owner's membership in a product, valid until its expiration.
 */
public class Membership {

	private long id;
	private Account owner;
	private Product product;
	private DateTime expiration;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Account getOwner() {
		return owner;
	}

	public void setOwner(Account owner) {
		this.owner = owner;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * Nothing here compares the expiration with the current time, so callers must judge validity
	 * themselves.
	 */
	public DateTime getExpiration() {
		return expiration;
	}

	public void setExpiration(DateTime expiration) {
		this.expiration = expiration;
	}

}
