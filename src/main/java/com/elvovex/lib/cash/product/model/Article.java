package com.elvovex.lib.cash.product.model;

import com.elvovex.lib.base.type.DateTime;

/**
 * An article for sale: a product (optionally upgrading another one) at a price (in cents),
 * adding a count and/or a duration (in seconds). No expiration means it sells forever.
 */
public class Article {

	private long id;
	private String title;
	private Product product;
	/**
	 * This is optional: the product that this article upgrades.
	 */
	private Product upgrade;
	/**
	 * The price is in cents, so 1999 means 19.99.
	 */
	private int price;
	/**
	 * Null means the article sells forever.
	 */
	private DateTime expiration;
	/**
	 * The count and the duration may both be set. The duration is in seconds, so 86400 is one day.
	 */
	private long count;
	private long duration;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public Product getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(Product upgrade) {
		this.upgrade = upgrade;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public DateTime getExpiration() {
		return expiration;
	}

	public void setExpiration(DateTime expiration) {
		this.expiration = expiration;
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

}
