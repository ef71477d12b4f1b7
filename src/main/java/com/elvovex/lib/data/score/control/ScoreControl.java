/*
 * Client-side contract for a score statistic: it fetches a page of rankings by start and limit, or
 * the ratings for a list of accounts. ScoreClientControl and ScoreDelayControl implement it, and
 * ScoreManager calls it.
 */
package com.elvovex.lib.data.score.control;

import com.elvovex.lib.data.score.model.Ranking;
import com.elvovex.lib.data.score.model.RankingList;
import com.elvovex.lib.data.score.model.Rating;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.AccountListIO;

import java.io.IOException;

/**
 * Client side access to the rankings and ratings of a score statistic.
 */
public interface ScoreControl {

	RankingList getRankingList(long start, long limit) throws IOException;

	RatingList getRatingList(AccountList accounts) throws IOException;

}
