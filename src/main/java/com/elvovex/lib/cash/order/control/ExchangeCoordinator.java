package com.elvovex.lib.cash.order.control;

import com.elvovex.lib.cash.order.model.Exchange;
import com.elvovex.lib.cash.order.model.Order;
import com.elvovex.lib.cash.product.model.Article;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Joins an exchange's services (PayPal, Google) with the server's accounts, articles and orders;
 * handed in by the server program that runs them.
 */
public interface ExchangeCoordinator {

	/** The exchange that orders are paid through. */
	Exchange getExchange() throws IOException;

	/** The account or null if none. */
	Account getAccount(long id) throws IOException;

	/** The account that referred the given account or null if none. */
	Account getReferrer(Account account) throws IOException;

	/** The article or null if none. */
	Article getArticle(long id) throws IOException;

	/** The order that the exchange knows by the identifier or null if none. */
	Order getOrder(String identifier) throws IOException;

	/** Creates or updates the order (executing it if paid); failures are logged. */
	void putOrder(Order order);

}
