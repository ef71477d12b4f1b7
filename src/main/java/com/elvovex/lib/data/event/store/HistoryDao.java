/*
 * Declares storage for History entries, with single-entry writes and lookup by id, plus paging by
 * start and limit and a total size. Every operation may fail with an IOException.
 */
package com.elvovex.lib.data.event.store;

import com.elvovex.lib.data.event.model.History;
import com.elvovex.lib.data.event.model.HistoryList;

import java.io.IOException;

/**
 * Stores History objects.
 */
public interface HistoryDao {

	void setup() throws IOException;

	void create(History object) throws IOException;

	void update(History object) throws IOException;

	void remove(History object) throws IOException;

	History get(long id) throws IOException;

	HistoryList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
