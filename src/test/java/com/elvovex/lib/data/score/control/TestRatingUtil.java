package com.elvovex.lib.data.score.control;

import com.elvovex.lib.data.score.model.Ranking;
import com.elvovex.lib.data.score.model.RankingList;
import com.elvovex.lib.data.score.model.Rating;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.role.user.model.Account;

import org.junit.Assert;
import org.junit.Test;

/**
 * Rates a game's results with both rating systems.
 */
public class TestRatingUtil {

	private Account a = new Account(1, "a");
	private Account b = new Account(2, "b");
	private Account c = new Account(3, "c");

	/** c ranks first, a and b tie for second; only a has a rating so far. */
	private RankingList rankings() {
		RankingList rankings = new RankingList();
		// Ranks run parallel to the accounts: a 2, b 2, c 1.
		long[] ranks = {2, 2, 1};
		Account[] accounts = {a, b, c};
		for (int i = 0; i < 3; i++) {
			Ranking ranking = new Ranking();
			ranking.setAccount(accounts[i]);
			ranking.setRank(ranks[i]);
			rankings.add(ranking);
		}
		return rankings;
	}

	/**
	 * Only a's rating is given; b and c start from none.
	 */
	private RatingList ratings(Rating a) {
		RatingList ratings = new RatingList();
		ratings.add(a);
		return ratings;
	}

	private void check(RatingList ratings, double initial) {
		Assert.assertEquals(3, ratings.size());
		// ordered by rank, every account counted once more
		Assert.assertEquals(c, ratings.get(0).getAccount());
		// c had no rating before, so this is its first competition.
		Assert.assertEquals(1, ratings.get(c).getCompetitions());
		// the stored rating is carried on
		Assert.assertEquals(9, ratings.get(a).getId());
		// the winner gains, the tied players with equal ratings move alike
		Assert.assertTrue(ratings.get(c).getRating() > initial);
		Assert.assertTrue(ratings.get(b).getRating() < initial);
		// a's created rating and b's new one start from the same initial value, so the tie moves
		// them by the same amount.
		Assert.assertEquals(ratings.get(a).getRating(), ratings.get(b).getRating(), 1e-9);
	}

	@Test
	public void testXElo() {
		Rating rating = XEloRatingUtil.create(a);
		rating.setId(9);
		check(XEloRatingUtil.getNewRatings(rankings(), ratings(rating)), XEloRatingUtil.INITIAL_RATING);
	}

	@Test
	public void testKran() {
		Rating rating = KranRatingUtil.create(a);
		rating.setId(9);
		check(KranRatingUtil.getNewRatings(rankings(), ratings(rating)), KranRatingUtil.INITIAL_RATING);
	}

}
