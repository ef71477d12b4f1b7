/*
 * Store interface for Access records: setup, create, update and remove, a clear bounded by a
 * DateTime cap, lookup by id or ids, and paged listing. Each paged list, whether overall, per
 * account, per date range or per device uid, has a size method that takes the same filter.
 */
package com.elvovex.lib.role.user.store;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.role.user.model.Access;
import com.elvovex.lib.role.user.model.AccessList;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * The data access to the access log store.
 */
public interface AccessDao {

	void setup() throws IOException;

	void create(Access object) throws IOException;

	void update(Access object) throws IOException;

	void remove(Access object) throws IOException;

	void clear(DateTime cap) throws IOException;

	Access get(long id) throws IOException;

	AccessList list(LongList ids) throws IOException;

	/**
	 * Lists with start and limit are each paired with a size method taking the same filter, so
	 * callers can get both one page and the total.
	 */
	AccessList list(long start, long limit) throws IOException;

	long size() throws IOException;

	AccessList list(Account account, long start, long limit) throws IOException;

	long size(Account account) throws IOException;

	AccessList list(DateTime begin, DateTime end, long start, long limit) throws IOException;

	long size(DateTime begin, DateTime end) throws IOException;

	/**
	 * The only list method here that returns accounts instead of Access records, keyed by device
	 * uid.
	 */
	AccountList list(String uid, long start, long limit) throws IOException;

	long size(String uid) throws IOException;

}
