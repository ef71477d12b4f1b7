package com.elvovex.lib.cash.order.store;

import com.elvovex.lib.cash.order.model.Exchange;
import com.elvovex.lib.cash.order.model.ExchangeList;

import java.io.IOException;

/**
 * Store for exchanges, whose names are unique regardless of letter case.
 */
public interface ExchangeDao {

	/** Creates the store's table if needed. */
	void setup() throws IOException;

	/**
	 * Names must stay unique regardless of letter case, on create and update alike.
	 */
	void create(Exchange object) throws IOException;

	void update(Exchange object) throws IOException;

	void remove(Exchange object) throws IOException;

	/** Returns the exchange or null if none. */
	Exchange get(long id) throws IOException;

	/** Returns the exchange by name (any letter case) or null if none. */
	Exchange get(String name) throws IOException;

	/**
	 * Pages through all exchanges: start is the offset and limit the page size. size() gives the
	 * total.
	 */
	ExchangeList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
