/*
 * Declares storage for wall messages that are grouped under a long ref. New messages are appended
 * under a ref, while update, remove and lookup work on a single message or its id. Each wall can
 * be cleared, paged with start and limit, and sized, either in full or narrowed by a DateTime, and
 * every call may fail with an IOException.
 */
package com.elvovex.lib.comm.wall.store;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.comm.wall.model.WallMessage;
import com.elvovex.lib.comm.wall.model.WallMessageList;

import java.io.IOException;

/**
 * Stores Wall objects.
 */
public interface WallDao {

	void setup() throws IOException;

	/**
	 * Only adding a message takes the ref; update and remove take the message alone.
	 */
	void append(long ref, WallMessage object) throws IOException;

	void update(WallMessage object) throws IOException;

	void remove(WallMessage object) throws IOException;

	WallMessage get(long id) throws IOException;

	void clear(long ref) throws IOException;

	WallMessageList list(long ref, long start, long limit) throws IOException;

	long size(long ref) throws IOException;

	WallMessageList list(long ref, DateTime last, long start, long limit) throws IOException;

	long size(long ref, DateTime last) throws IOException;

}
