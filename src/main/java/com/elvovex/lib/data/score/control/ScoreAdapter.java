package com.elvovex.lib.data.score.control;

import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * Server side access to the ratings of a score statistic.
 */
public interface ScoreAdapter {

	/**
	 * Returns the ratings of the given accounts that have one.
	 */
	RatingList getRatingList(AccountList accounts) throws IOException;

	/**
	 * Stores each rating, creating those the store does not hold yet.
	 */
	void putRatingList(RatingList ratings) throws ScoreException, IOException;

}
