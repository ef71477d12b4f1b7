package com.elvovex.lib.cash.order.model;

import java.io.IOException;

/**
 * Acts on orders as they are created or changed (e.g. mails the buyer a license code); handed to
 * the order logic by the server program.
 */
public interface OrderEngine {

	/**
	 * Runs for a newly created order; an IOException goes back to the caller.
	 */
	void create(OrderStore store) throws IOException;

	/**
	 * Runs when an existing order changes, for example its status.
	 */
	void update(OrderStore store) throws IOException;

}
