package com.elvovex.lib.cash.product.store;

import com.elvovex.lib.cash.product.model.Membership;
import com.elvovex.lib.cash.product.model.MembershipList;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Store for memberships, one per owner and product.
 */
public interface MembershipDao {

	/** Creates the store's table if needed. */
	void setup() throws IOException;

	/**
	 * Keep one membership per owner and product: check get(owner, product) first.
	 */
	void create(Membership object) throws IOException;

	void update(Membership object) throws IOException;

	void remove(Membership object) throws IOException;

	/** Returns the membership or null if none. */
	Membership get(long id) throws IOException;

	/** Returns the owner's membership of the product or null if none. */
	Membership get(Account owner, Product product) throws IOException;

	/**
	 * Lists only the memberships of this owner. size(owner) gives their total.
	 */
	MembershipList list(Account owner, long start, long limit) throws IOException;

	long size(Account owner) throws IOException;

	/**
	 * Pages through the memberships of all owners.
	 */
	MembershipList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
