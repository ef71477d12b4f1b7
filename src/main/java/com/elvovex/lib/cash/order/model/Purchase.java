/*
 * Holds one order's data as its referrer sees it, in plain fields set and read through unchecked
 * getters and setters. No constructor assigns anything, so the object fields start as null and the
 * numeric ones as zero until a setter runs.
 */
package com.elvovex.lib.cash.order.model;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.role.user.model.Account;

/**
 * An order as its referrer sees it.
 */
public class Purchase {

	/**
	 * Stays 0 until setId is called, so a zero id can mean the purchase was never given one.
	 */
	private long id;
	private Account buyer;
	private Account referrer;
	private DateTime dateTime;
	private Account receiver;
	private String title;
	/**
	 * The product and upgrade pair matches the same two fields on Article, and either may be null
	 * here since nothing checks them.
	 */
	private Product product;
	private Product upgrade;
	/**
	 * The price is an int while count and duration are longs, matching the field types on Article.
	 */
	private int price;
	private long count;
	private long duration;
	private int quantity;
	/**
	 * Uses the three-valued referrer status, not the five-valued OrderStatus; no mapping between
	 * the two is done in this class.
	 */
	private PurchaseStatus status;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Account getBuyer() {
		return buyer;
	}

	public void setBuyer(Account buyer) {
		this.buyer = buyer;
	}

	public Account getReferrer() {
		return referrer;
	}

	public void setReferrer(Account referrer) {
		this.referrer = referrer;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public Account getReceiver() {
		return receiver;
	}

	public void setReceiver(Account receiver) {
		this.receiver = receiver;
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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public PurchaseStatus getStatus() {
		return status;
	}

	public void setStatus(PurchaseStatus status) {
		this.status = status;
	}

}
