package com.elvovex.lib.cash.order.model;

/**
 * A payment exchange (e.g. a PayPal business account) that orders are paid through.
 */
public class Exchange {

	private long id;
	private String name;
	private boolean enabled;
	private ExchangeType exchangeType;
	private String exchangeAccount;

	/**
	 * Meant to be filled in by the setters; the fields start as 0, null and false, so the exchange
	 * starts disabled.
	 */
	public Exchange() {
		// nothing to do
	}

	/**
	 * Sets only the id, which is enough to refer to an exchange by its key.
	 */
	public Exchange(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ExchangeType getExchangeType() {
		return exchangeType;
	}

	public void setExchangeType(ExchangeType exchangeType) {
		this.exchangeType = exchangeType;
	}

	/** The account at the exchange that receives the payments (e.g. the PayPal business email). */
	public String getExchangeAccount() {
		return exchangeAccount;
	}

	public void setExchangeAccount(String exchangeAccount) {
		this.exchangeAccount = exchangeAccount;
	}

}
