package com.elvovex.lib.cash.product.store;

import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.cash.product.model.ProductList;

import java.io.IOException;

/**
 * Store for products, whose names are unique regardless of letter case.
 */
public interface ProductDao {

	/** Creates the store's table if needed. */
	void setup() throws IOException;

	/**
	 * Names must stay unique regardless of letter case, on create and update alike.
	 */
	void create(Product object) throws IOException;

	void update(Product object) throws IOException;

	void remove(Product object) throws IOException;

	/** Returns the product or null if none. */
	Product get(long id) throws IOException;

	/** Returns the product by name (any letter case) or null if none. */
	Product get(String name) throws IOException;

	/**
	 * Pages through all products: start is the offset and limit the page size.
	 */
	ProductList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
