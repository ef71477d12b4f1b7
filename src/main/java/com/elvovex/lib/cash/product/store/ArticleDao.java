package com.elvovex.lib.cash.product.store;

import com.elvovex.lib.cash.product.model.Article;
import com.elvovex.lib.cash.product.model.ArticleList;
import com.elvovex.lib.cash.product.model.Product;

import java.io.IOException;

/**
 * Store for articles.
 */
public interface ArticleDao {

	/** Creates the store's table if needed. */
	void setup() throws IOException;

	/**
	 * Each article belongs to one product, and list(product, ...) pages through them.
	 */
	void create(Article object) throws IOException;

	void update(Article object) throws IOException;

	void remove(Article object) throws IOException;

	/** Returns the article or null if none. */
	Article get(long id) throws IOException;

	/**
	 * Lists only the articles of the given product. size(product) gives their total.
	 */
	ArticleList list(Product product, long start, long limit) throws IOException;

	long size(Product product) throws IOException;

	/**
	 * Pages through all articles regardless of product.
	 */
	ArticleList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
