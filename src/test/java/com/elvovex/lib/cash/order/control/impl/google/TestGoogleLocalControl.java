/*
 * Tests GoogleLocalControl.handle with two stubs: an ExchangeCoordinator that serves one article
 * and remembers the last order put, and a UserValidator that accepts only the session "valid". A
 * purchased Google order becomes a completed local order, with buyer and receiver taken from the
 * developer payload. An unknown article yields a failure order. A logon that is not the payload's
 * buyer, or is not signed in, throws GoogleException and puts nothing.
 */
package com.elvovex.lib.cash.order.control.impl.google;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.cash.order.control.ExchangeCoordinator;
import com.elvovex.lib.cash.order.model.Exchange;
import com.elvovex.lib.cash.order.model.Order;
import com.elvovex.lib.cash.order.model.OrderStatus;
import com.elvovex.lib.cash.product.model.Article;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.role.user.control.UserValidator;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;

import org.junit.Assert;
import org.junit.Test;

/**
 * GoogleLocalControl records a Google order for the signed in buyer, and refuses anyone else.
 */
public class TestGoogleLocalControl {

	/**
	 * Last order passed to putOrder; null means none has been put since the last reset.
	 */
	private Order put;

	private ExchangeCoordinator coordinator = new ExchangeCoordinator() {
		@Override public Exchange getExchange() {
			// Every Google order gets this fixed exchange.
			return new Exchange(2);
		}
		@Override public Account getAccount(long id) {
			// Ids of zero or below resolve to no account.
			return (id > 0) ? new Account(id, null) : null;
		}
		@Override public Account getReferrer(Account account) {
			return null;
		}
		@Override public Article getArticle(long id) {
			Article article = new Article();
			article.setTitle("Membership");
			article.setProduct(new Product(3));
			article.setPrice(299);
			article.setDuration(86400);
			// Only article 12 exists, with product 3, price 299 and duration 86,400.
			return (id == 12) ? article : null;
		}
		@Override public Order getOrder(String identifier) {
			return null;
		}
		@Override public void putOrder(Order order) {
			put = order;
		}
	};

	/** Signed in: the session "valid". */
	private UserValidator validator = new UserValidator() {
		@Override public boolean valid(Logon logon) {
			return "valid".equals(logon.getSession());
		}
		@Override public boolean valid(Logon logon, BitGroup restrictions) {
			return valid(logon);
		}
	};

	/**
	 * Article 12 is named as "article_12"; the payload carries the account ids.
	 */
	private GoogleOrder googleOrder(String productId, String payload) {
		GoogleOrder order = new GoogleOrder();
		order.setPurchaseState(GoogleOrder.PurchaseState.PURCHASED);
		order.setOrderId("GPA.1234");
		order.setProductId(productId);
		order.setPurchaseTime(System.currentTimeMillis());
		order.setDeveloperPayload(payload);
		return order;
	}

	@Test
	public void testHandle() throws Exception {
		GoogleLocalControl control = new GoogleLocalControl(validator, coordinator);

		// Payload "5,7": buyer 5, who matches the logon, and receiver 7.
		control.handle(new Logon(new Account(5, null), "valid"), googleOrder("article_12", "5,7"));
		Assert.assertEquals(OrderStatus.COMPLETED, put.getStatus());
		Assert.assertEquals("GPA.1234", put.getIdentifier());
		Assert.assertEquals(7, put.getReceiver().getId());
		Assert.assertNull(put.getReferrer());
		// The total equals article 12's price of 299.
		Assert.assertEquals(299, put.getTotal());
		Assert.assertEquals(86400, put.getDuration());

		// an unknown article fails
		control.handle(new Logon(new Account(5, null), "valid"), googleOrder("article_13", "5,5"));
		Assert.assertEquals(OrderStatus.FAILURE, put.getStatus());

		// refused: another buyer, or not signed in
		put = null;
		// Account 6 with a valid session is not buyer 5, and account 5 with the session "expired"
		// fails the validator.
		for (Logon logon : new Logon[] {new Logon(new Account(6, null), "valid"), new Logon(new Account(5, null), "expired")}) {
			try {
				control.handle(logon, googleOrder("article_12", "5,5"));
				Assert.fail("Not the buyer's logon.");
			} catch (GoogleException e) {
				Assert.assertNull(put);
			}
		}
	}

}
