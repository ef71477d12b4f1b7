/*
 * Declares the profile store's operations: setup, create, update, remove, lookup by id, listing by
 * ids or by start and limit, and a count. A second listing and count are also bounded by a begin
 * and an end time.
 */
package com.elvovex.lib.role.user.store;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.role.user.model.Profile;
import com.elvovex.lib.role.user.model.ProfileList;

import java.io.IOException;

/**
 * The data access to the profile store.
 */
public interface ProfileDao {

	void setup() throws IOException;

	void create(Profile object) throws IOException;

	void update(Profile object) throws IOException;

	void remove(Profile object) throws IOException;

	Profile get(long id) throws IOException;

	ProfileList list(LongList ids) throws IOException;

	ProfileList list(long start, long limit) throws IOException;

	long size() throws IOException;

	ProfileList list(DateTime begin, DateTime end, long start, long limit) throws IOException;

	long size(DateTime begin, DateTime end) throws IOException;

}
