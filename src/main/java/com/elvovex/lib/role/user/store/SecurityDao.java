/*
 * Declares the security store's operations: setup, create, update, remove, lookup by id, listing
 * by ids or by start and limit, and a count. A second listing and count take a BitGroup of
 * permissions as their filter.
 */
package com.elvovex.lib.role.user.store;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.role.user.model.Security;
import com.elvovex.lib.role.user.model.SecurityList;

import java.io.IOException;

/**
 * The data access to the security store.
 */
public interface SecurityDao {

	void setup() throws IOException;

	void create(Security object) throws IOException;

	void update(Security object) throws IOException;

	void remove(Security object) throws IOException;

	Security get(long id) throws IOException;

	SecurityList list(LongList ids) throws IOException;

	SecurityList list(long start, long limit) throws IOException;

	long size() throws IOException;

	SecurityList list(BitGroup permissions, long start, long limit) throws IOException;

	long size(BitGroup permissions) throws IOException;

}
