/*
 * Front for score queries. Each method hands its arguments unchanged to the control given at
 * construction and returns that control's result, letting any IOException pass up to the caller.
 */
package com.elvovex.lib.data.score.control;

import com.elvovex.lib.data.score.model.RankingList;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.role.user.control.UserManager;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * The rankings and ratings of a score statistic.
 */
public class ScoreManager {

	private ScoreControl control;
	private UserManager userManager;

	public ScoreManager(ScoreControl control, UserManager userManager) {
		this.control = control;
		this.userManager = userManager;
	}

	/**
	 * Paging rules, empty results and errors all come from the wrapped control, since nothing is
	 * checked or cached here.
	 */
	public RankingList getRankingList(long start, long limit) throws IOException {
		return control.getRankingList(start, limit);
	}

	public RatingList getRatingList(AccountList accounts) throws IOException {
		return control.getRatingList(accounts);
	}

}
