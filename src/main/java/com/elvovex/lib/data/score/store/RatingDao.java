/*
 * Declares storage for ratings, which can be looked up singly by id or account. In bulk they are
 * read for a LongList of ids, for an AccountList, or a page at a time with start and limit. Writes
 * go one rating at a time, clear takes no filter, and size gives the total count.
 */
package com.elvovex.lib.data.score.store;

import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.data.score.model.Rating;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * Stores Rating objects.
 */
public interface RatingDao {

	void setup() throws IOException;

	void create(Rating object) throws IOException;

	void update(Rating object) throws IOException;

	void remove(Rating object) throws IOException;

	void clear() throws IOException;

	Rating get(long id) throws IOException;

	Rating get(Account account) throws IOException;

	RatingList list(LongList ids) throws IOException;

	RatingList list(AccountList accounts) throws IOException;

	RatingList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
