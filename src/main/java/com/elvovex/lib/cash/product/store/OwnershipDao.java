package com.elvovex.lib.cash.product.store;

import com.elvovex.lib.cash.product.model.Ownership;
import com.elvovex.lib.cash.product.model.OwnershipList;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Store for ownerships, one per owner and product.
 */
public interface OwnershipDao {

	/** Creates the store's table if needed. */
	void setup() throws IOException;

	/**
	 * Keep one ownership per owner and product: check get(owner, product) first.
	 */
	void create(Ownership object) throws IOException;

	void update(Ownership object) throws IOException;

	void remove(Ownership object) throws IOException;

	/** Returns the ownership or null if none. */
	Ownership get(long id) throws IOException;

	/** Returns the owner's ownership of the product or null if none. */
	Ownership get(Account owner, Product product) throws IOException;

	/**
	 * Lists only the ownerships of this owner. size(owner) gives their total.
	 */
	OwnershipList list(Account owner, long start, long limit) throws IOException;

	long size(Account owner) throws IOException;

	/**
	 * Pages through the ownerships of all owners.
	 */
	OwnershipList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
