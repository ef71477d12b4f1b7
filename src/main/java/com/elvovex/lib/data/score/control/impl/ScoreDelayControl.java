/*
 * Wraps another ScoreControl and makes each call wait 200 milliseconds before forwarding it
 * unchanged, so callers can be tested against slow responses.
 */
package com.elvovex.lib.data.score.control.impl;

import com.elvovex.lib.data.score.control.ScoreControl;
import com.elvovex.lib.data.score.model.Ranking;
import com.elvovex.lib.data.score.model.RankingList;
import com.elvovex.lib.data.score.model.Rating;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.AccountListIO;

import java.io.IOException;

/**
 * Passes each call on to the given control after a short delay, as a slow network would (for testing).
 */
public class ScoreDelayControl implements ScoreControl {

	private ScoreControl control;

	public ScoreDelayControl(ScoreControl control) {
		this.control = control;
	}

	/**
	 * Sleeps on the caller's thread. If interrupted, it sets the interrupt flag again and returns
	 * early instead of throwing, so the forwarded call still runs, only sooner.
	 */
	private static void delay() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public RankingList getRankingList(long start, long limit) throws IOException {
		delay();
		return control.getRankingList(start, limit);
	}

	public RatingList getRatingList(AccountList accounts) throws IOException {
		delay();
		return control.getRatingList(accounts);
	}

}
