/*
 * Declares storage for awards, which can be found singly by numeric id or by name, in bulk from a
 * LongList of ids, or a page at a time with start and limit. A total size is also available, and
 * every call may throw an IOException.
 */
package com.elvovex.lib.data.honor.store;

import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.data.honor.model.Award;
import com.elvovex.lib.data.honor.model.AwardList;

import java.io.IOException;

/**
 * Stores Award objects.
 */
public interface AwardDao {

	void setup() throws IOException;

	void create(Award object) throws IOException;

	void update(Award object) throws IOException;

	void remove(Award object) throws IOException;

	Award get(long id) throws IOException;

	/**
	 * A second single lookup, keyed by the award's name instead of its id.
	 */
	Award get(String name) throws IOException;

	AwardList list(LongList ids) throws IOException;

	AwardList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
