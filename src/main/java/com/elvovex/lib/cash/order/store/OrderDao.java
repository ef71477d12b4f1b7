package com.elvovex.lib.cash.order.store;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.order.model.Exchange;
import com.elvovex.lib.cash.order.model.Order;
import com.elvovex.lib.cash.order.model.OrderList;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Store for orders.
 */
public interface OrderDao {

	/** Creates the store's table if needed. */
	void setup() throws IOException;

	/**
	 * The pair of exchange and identifier is how get(Exchange, String) finds this order again.
	 */
	void create(Order object) throws IOException;

	void update(Order object) throws IOException;

	void remove(Order object) throws IOException;

	/** Returns the order or null if none. */
	Order get(long id) throws IOException;

	/** Returns the order known to the exchange by the identifier or null if none. */
	Order get(Exchange exchange, String identifier) throws IOException;

	/**
	 * Pages through all orders. size() gives the total for the same set.
	 */
	OrderList list(long start, long limit) throws IOException;

	long size() throws IOException;

	/** Lists the orders of the given accounts; a null account matches any. */
	OrderList list(Account buyer, Account referrer, Account receiver, long start, long limit) throws IOException;

	/**
	 * Counts what the matching list call returns. A null account matches any, so all nulls count
	 * every order.
	 */
	long size(Account buyer, Account referrer, Account receiver) throws IOException;

	/** Lists the orders from begin (included) to end (excluded), newest first. */
	OrderList list(DateTime begin, DateTime end, long start, long limit) throws IOException;

	/**
	 * Counts the orders from begin (included) to end (excluded), matching the dated list call.
	 */
	long size(DateTime begin, DateTime end) throws IOException;

}
