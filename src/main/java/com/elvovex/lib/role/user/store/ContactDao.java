/*
 * Declares the contact store's operations: setup, create, update, remove, lookup by id or by
 * email, listing by a list of ids or by start and limit, and a count. Each operation may throw
 * IOException.
 */
package com.elvovex.lib.role.user.store;

import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.role.user.model.Contact;
import com.elvovex.lib.role.user.model.ContactList;

import java.io.IOException;

/**
 * The data access to the contact store.
 */
public interface ContactDao {

	void setup() throws IOException;

	void create(Contact object) throws IOException;

	void update(Contact object) throws IOException;

	void remove(Contact object) throws IOException;

	Contact get(long id) throws IOException;

	Contact get(String email) throws IOException;

	ContactList list(LongList ids) throws IOException;

	ContactList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
