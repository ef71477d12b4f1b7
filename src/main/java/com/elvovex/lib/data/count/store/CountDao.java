/*
 * Declares storage for Count objects keyed by a long id. Besides create, update and delete, it
 * offers inc and dec, which take only the id. Counts can be read one at a time, for a list of ids,
 * or a page at a time with start and limit, next to a total size.
 */
package com.elvovex.lib.data.count.store;

import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.data.count.model.Count;
import com.elvovex.lib.data.count.model.CountList;

import java.io.IOException;

/**
 * Stores Count objects.
 */
public interface CountDao {

	void setup() throws IOException;

	void create(Count object) throws IOException;

	void update(Count object) throws IOException;

	void delete(long id) throws IOException;

	void inc(long id) throws IOException;

	void dec(long id) throws IOException;

	Count get(long id) throws IOException;

	CountList list(LongList ids) throws IOException;

	CountList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
