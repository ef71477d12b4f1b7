/*
 * Records how many units of one product an owner account holds, as plain unchecked fields.
 */
package com.elvovex.lib.cash.product.model;

import com.elvovex.lib.role.user.model.Account;

/**
 * The count of a product that an owner holds.
 */
public class Ownership {

	private long id;
	private Account owner;
	private Product product;
	/**
	 * A long that defaults to zero, and no setter rejects negative values.
	 */
	private long count;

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

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

}
