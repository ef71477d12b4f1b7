package com.elvovex.lib.cash.product.store;

import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.cash.product.model.Serial;
import com.elvovex.lib.cash.product.model.SerialList;

import java.io.IOException;

/**
 * Store for serials.
 */
public interface SerialDao {

	/** Creates the store's table if needed. */
	void setup() throws IOException;

	/**
	 * Adds one serial. Numbers identify serials for get(String).
	 */
	void add(Serial object) throws IOException;

	/**
	 * Adds every serial of the list in one call.
	 */
	void add(SerialList objects) throws IOException;

	void update(Serial object) throws IOException;

	void remove(Serial object) throws IOException;

	/** Returns the serial or null if none. */
	Serial get(long id) throws IOException;

	/** Returns the serial by number or null if none. */
	Serial get(String number) throws IOException;

	/**
	 * Lists only the serials of the given product. size(product) gives their total.
	 */
	SerialList list(Product product, long start, long limit) throws IOException;

	long size(Product product) throws IOException;

	SerialList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
