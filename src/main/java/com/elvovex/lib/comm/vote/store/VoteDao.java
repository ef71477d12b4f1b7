/*
 * Persistence contract for Vote records: single-record calls, a list by a set of ids, and a paged
 * list with its size.
 */
package com.elvovex.lib.comm.vote.store;

import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.comm.vote.model.Vote;
import com.elvovex.lib.comm.vote.model.VoteList;

import java.io.IOException;

/**
 * Stores Vote objects.
 */
public interface VoteDao {

	void setup() throws IOException;

	void create(Vote object) throws IOException;

	void update(Vote object) throws IOException;

	/**
	 * Deletion takes an id, not the object.
	 */
	void delete(long id) throws IOException;

	Vote get(long id) throws IOException;

	VoteList list(LongList ids) throws IOException;

	VoteList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
