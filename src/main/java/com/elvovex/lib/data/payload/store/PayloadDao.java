/*
 * Declares storage for payloads of bytes, keyed by a long id. Payloads can be written one at a
 * time, fetched by id or for a LongList of ids, or paged with start and limit, next to a total
 * size. Every call may throw an IOException.
 */
package com.elvovex.lib.data.payload.store;

import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.data.payload.model.Payload;
import com.elvovex.lib.data.payload.model.PayloadList;

import java.io.IOException;

/**
 * Stores Payload objects.
 */
public interface PayloadDao {

	void setup() throws IOException;

	void create(Payload object) throws IOException;

	void update(Payload object) throws IOException;

	void remove(Payload object) throws IOException;

	Payload get(long id) throws IOException;

	PayloadList list(LongList ids) throws IOException;

	PayloadList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
