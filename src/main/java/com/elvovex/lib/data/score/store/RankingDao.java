/*
 * Declares storage for rankings. Besides single-ranking writes, insert takes a whole RankingList
 * and clear takes no filter. Rankings can be looked up by id or by account, and list pages with
 * start and limit beside a total size.
 */
package com.elvovex.lib.data.score.store;

import com.elvovex.lib.data.score.model.Ranking;
import com.elvovex.lib.data.score.model.RankingList;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Stores Ranking objects.
 */
public interface RankingDao {

	void setup() throws IOException;

	void create(Ranking object) throws IOException;

	void update(Ranking object) throws IOException;

	void remove(Ranking object) throws IOException;

	void insert(RankingList objects) throws IOException;

	void clear() throws IOException;

	Ranking get(long id) throws IOException;

	Ranking get(Account account) throws IOException;

	RankingList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
