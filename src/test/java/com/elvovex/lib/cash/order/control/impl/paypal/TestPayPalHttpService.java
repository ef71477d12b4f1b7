/*
 * Tests PayPalHttpService's notification handling against a local PayPalVerifier, whose address
 * goes into the system property paypal.verify.url. Notifications built by payment() pass through
 * the verifier's notify, then reach the service as request parameters. The resulting order is read
 * back from a map that the coordinator stub fills. The stub's getOrder returns a new Order holding
 * only the stored status and an empty transaction list, so the service never receives the stored
 * object itself. A later assertSame uses this to show whether the service replaced the stored
 * order.
 */
package com.elvovex.lib.cash.order.control.impl.paypal;

import com.elvovex.lib.base.net.http.HttpRequest;
import com.elvovex.lib.base.net.http.HttpResponse;
import com.elvovex.lib.base.type.map.StringMap;
import com.elvovex.lib.cash.order.control.ExchangeCoordinator;
import com.elvovex.lib.cash.order.model.Exchange;
import com.elvovex.lib.cash.order.model.Order;
import com.elvovex.lib.cash.order.model.OrderStatus;
import com.elvovex.lib.cash.order.model.TransactionList;
import com.elvovex.lib.cash.product.model.Article;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.role.user.model.Account;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import paypal.PayPalVerifier;

/**
 * PayPalHttpService takes payment notifications, checks them with (a stand-in of) PayPal and
 * completes the order, or refuses it.
 */
public class TestPayPalHttpService {

	/** The orders put, as a store keeps them: by identifier, read back as new objects. */
	private Map<String, Order> orders = new HashMap<String, Order>();

	private ExchangeCoordinator coordinator = new ExchangeCoordinator() {
		@Override public Exchange getExchange() {
			// The seller account matches the business field that payment() sets.
			Exchange exchange = new Exchange(1);
			exchange.setExchangeAccount("seller@example.com");
			return exchange;
		}
		@Override public Account getAccount(long id) {
			return (id > 0) ? new Account(id, null) : null;
		}
		@Override public Account getReferrer(Account account) {
			return null;
		}
		@Override public Article getArticle(long id) {
			Article article = new Article();
			article.setId(id);
			article.setTitle("Maps");
			article.setProduct(new Product(2));
			article.setPrice(1999);
			article.setCount(1);
			// Only article 12 exists; its price of 1999 corresponds to a gross of 19.99.
			return (id == 12) ? article : null;
		}
		@Override public Order getOrder(String identifier) {
			Order stored = orders.get(identifier);
			if (stored == null) {
				return null;
			}
			Order order = new Order();
			order.setStatus(stored.getStatus());
			order.setTransactions(new TransactionList());
			return order;
		}
		@Override public void putOrder(Order order) {
			orders.put(order.getIdentifier(), order);
		}
	};

	/**
	 * No txn_id is set here; the identifier is taken from the map that notify returns.
	 */
	private Map<String, String> payment(String status, String gross) {
		Map<String, String> payment = new LinkedHashMap<String, String>();
		payment.put("item_number", "12");
		payment.put("item_name", "Maps");
		payment.put("payment_status", status);
		payment.put("mc_gross", gross);
		payment.put("mc_currency", "USD");
		payment.put("business", "seller@example.com");
		// The test expects receiver 5 from "5,5,0". The forged case later swaps this value after
		// notify.
		payment.put("custom", "5,5,0");
		payment.put("first_name", "Ann");
		return payment;
	}

	/** Sends the fields to the service's notify address; returns the order it put. */
	private Order handle(PayPalHttpService service, Map<String, String> fields) throws Exception {
		final StringMap parameters = new StringMap();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			parameters.put(field.getKey(), field.getValue());
		}
		// The request has an empty body; the notification fields are supplied through
		// getParameters.
		HttpRequest request = new HttpRequest() {
			@Override public InputStream getInputStream() {
				return new ByteArrayInputStream(new byte[0]);
			}
			@Override public String getServerAddress() {
				return "127.0.0.1";
			}
			@Override public int getServerPort() {
				return 8080;
			}
			@Override public String getRequestURI() {
				return "/paypal/notify";
			}
			@Override public String getClientIP() {
				return "127.0.0.1";
			}
			@Override public StringMap getParameters() {
				return parameters;
			}
		};
		// Each call gets a new stream, so whatever the service writes back is discarded.
		HttpResponse response = new HttpResponse() {
			@Override public OutputStream getOutputStream() {
				return new ByteArrayOutputStream();
			}
		};
		service.handle(request, response);
		// A refund names the original payment in parent_txn_id, so the order is looked up under
		// that id when present and under txn_id otherwise.
		String identifier = fields.containsKey("parent_txn_id") ? fields.get("parent_txn_id") : fields.get("txn_id");
		return orders.get(identifier);
	}

	@Test
	public void testNotify() throws Exception {
		PayPalVerifier paypal = new PayPalVerifier();
		System.setProperty("paypal.verify.url", paypal.url());
		try {
			PayPalHttpService service = new PayPalHttpService(coordinator, "/paypal", false);

			// a notification that PayPal sent completes the order
			Map<String, String> paid = paypal.notify(payment("Completed", "19.99"));
			// Correct amount, currency and seller, confirmed by the verifier: the order is
			// COMPLETED.
			Order order = handle(service, paid);
			Assert.assertEquals(OrderStatus.COMPLETED, order.getStatus());
			Assert.assertEquals(5, order.getReceiver().getId());
			Assert.assertEquals(2, order.getProduct().getId());

			// a verified notification of a wrong amount fails
			Assert.assertEquals(OrderStatus.FAILURE, handle(service, paypal.notify(payment("Completed", "1.00"))).getStatus());

			// a forged notification is refused
			Map<String, String> forged = paypal.notify(payment("Completed", "19.99"));
			// Changed after notify, so the fields no longer match what the verifier issued, and
			// the order comes out INCOMPLETE.
			forged.put("custom", "6,6,0");
			Assert.assertEquals(OrderStatus.INCOMPLETE, handle(service, forged).getStatus());

			// ... and does not change an existing order
			Map<String, String> refund = payment("Refunded", "-19.99");
			refund.put("txn_id", "FORGED");
			refund.put("parent_txn_id", paid.get("txn_id"));
			// The map still holds the original object, so putOrder did not replace it, and its
			// status is unchanged.
			Assert.assertSame(order, handle(service, refund));
			Assert.assertEquals(OrderStatus.COMPLETED, order.getStatus());
		} finally {
			// Cleared even on failure, so the property does not leak into other tests.
			System.clearProperty("paypal.verify.url");
			paypal.stop();
		}
	}

}
