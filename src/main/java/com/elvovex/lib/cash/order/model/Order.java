/*
 * Holds one order as plain fields with getters and setters, and getTotal is its only derived
 * value, price times quantity. Buyer, receiver and referrer are accounts. The exchange and its
 * identifier link the order to the payment service that reports it.
 */
package com.elvovex.lib.cash.order.model;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.role.user.model.Account;

/**
 * An order of a product (quantity times an article's count and duration at its price in cents),
 * paid by the buyer through an exchange that knows it by its identifier, for the receiver.
 */
public class Order {

	private long id;
	/**
	 * The account that pays. The receiver, set separately, is the account the order is for and may
	 * be a different one.
	 */
	private Account buyer;
	/**
	 * Null when no account referred the buyer.
	 */
	private Account referrer;
	/**
	 * Billing contact details of the buyer, from first name through phone.
	 */
	private String firstName;
	private String lastName;
	private String address1;
	private String address2;
	private String postal;
	private String city;
	private String state;
	private String country;
	private String email;
	private String phone;
	private String origin;
	/**
	 * Stored as given, not copied, so add calls on the passed DateTime also move this order's
	 * time.
	 */
	private DateTime dateTime;
	private Account receiver;
	private String title;
	private Product product;
	private Product upgrade;
	/**
	 * The price in cents of one unit; getTotal multiplies it by quantity.
	 */
	private int price;
	/**
	 * Count and duration come from the article and apply per unit of quantity.
	 */
	private long count;
	private long duration;
	/**
	 * Defaults to 1, so getTotal equals price until a quantity is set.
	 */
	private int quantity = 1;
	private OrderStatus status;
	/**
	 * The exchange the order is paid through; its type tells PayPal from Google.
	 */
	private Exchange exchange;
	/**
	 * The exchange's own key for the order, which ExchangeCoordinator.getOrder looks up.
	 */
	private String identifier;
	/**
	 * Null until set; nothing in this class creates the list.
	 */
	private TransactionList transactions;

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

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getPostal() {
		return postal;
	}

	public void setPostal(String postal) {
		this.postal = postal;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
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

	public OrderStatus getStatus() {
		return status;
	}

	public void setStatus(OrderStatus status) {
		this.status = status;
	}

	public Exchange getExchange() {
		return exchange;
	}

	public void setExchange(Exchange exchange) {
		this.exchange = exchange;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public TransactionList getTransactions() {
		return transactions;
	}

	public void setTransactions(TransactionList transactions) {
		this.transactions = transactions;
	}

	/**
	 * The amount to pay in cents (price times quantity).
	 */
	public int getTotal() {
		// Multiplied in int: for example, price 1999 and quantity 3 give 5997 cents, and products
		// beyond Integer.MAX_VALUE wrap around.
		return price * quantity;
	}

}
