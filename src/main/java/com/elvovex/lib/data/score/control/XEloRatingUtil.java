package com.elvovex.lib.data.score.control;

import com.elvovex.lib.base.type.list.DoubleList;
import com.elvovex.lib.data.score.model.RankingList;
import com.elvovex.lib.data.score.model.Rating;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.role.user.model.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * General rating system for ranking the performance of players.
 * It automatically makes adjustments to their ratings following a specific game.
 * 
 * The ranking of players is based on a probability assessment of their relative
 * performance in an event against others, using the normal distribution of the
 * rating differences.
 */
public final class XEloRatingUtil {

	public static final double INITIAL_RATING = 900;
	public static final double INITIAL_VOLATILITY = 400;
	
	private XEloRatingUtil() {
		// prevent any instantiation
	}
	
	public static Rating create(Account account) {
		Rating rating = new Rating();
		rating.setAccount(account);
		rating.setRating(INITIAL_RATING);
		rating.setVolatility(INITIAL_VOLATILITY);
		rating.setCompetitions(0);
		return rating;
	}

	/**
	 * Returns the average rating on the list.
	 */
	public static double getAverageRating(RatingList ratings) {
		double total = 0;
		int size = ratings.size();
		for (int i = 0; i < size; i++) {
			total += ratings.get(i).getRating();
		}
		// An empty list gives 0/0, which is NaN rather than an exception.
		return total / size;
	}
	
	public static double getCompetitionFactor(RatingList ratings) {
		int size = ratings.size();
		
		// compute strength factor of the competition
		double volatilitySum2 = 0;
		int i;
		for (i = 0; i < size; i++) {
			Rating rating = ratings.get(i);
			volatilitySum2 += rating.getVolatility() * rating.getVolatility();
		}
		
		// computes the standard deviation of ratings on list
		double averageRating = getAverageRating(ratings);
		
		double ratingSum2 = 0;
		for (i = 0; i < size; i++) {
			Rating rating = ratings.get(i);
			ratingSum2 +=
				( rating.getRating() - averageRating ) *
				( rating.getRating() - averageRating )
			;
		}
		
		// Mean squared volatility plus the sample variance of ratings, rooted; a single rating
		// has no sample variance, so the second term is zero.
		return Math.sqrt(
			( 		 volatilitySum2 ) / size +
			( size > 1 ? ( ( 	 ratingSum2 ) / ( size - 1 ) ) : 0 )
		);
	}
	
	public static double getWinProbability(Rating rating, Rating other) {
		double rating_difference = other.getRating() - rating.getRating();
		double volatilitySquaredSum = other.getVolatility() * other.getVolatility() + rating.getVolatility() * rating.getVolatility();

		// Probability that "rating" beats "other": positive when other is rated higher, so the
		// result exceeds 0.5 for a lower-rated "rating". Equal ratings give erf(0) = 0, hence 0.5.
		double erf = erf(rating_difference / Math.sqrt(2 * volatilitySquaredSum));
		return ( 0.5 * ( 1 + erf ) );
	}
	
	public static double getWinProbability(Rating rating, RatingList others) {
		int size = others.size();
		if (size > 1) {
			double probability = 0;
			for (int i = 0; i < size; i++) {
				Rating other = others.get(i);
				// Identity comparison: skips the player itself only when the same instance is in
				// the list.
				if (rating != other) {
					// Arguments are swapped relative to the loop variable, so this is the
					// probability that "other" outranks "rating".
					probability += getWinProbability(other, rating);
				}		
			}
			// Sums the chance of each other player beating "rating", divided by (n-1)*n/2, the
			// number of pairs; with 3 players that is 2*1.5 = 3.
			return probability / (			 ( size - 1 ) 
									* ( 0.5    *   size     ) );
		} else {
			return 1;
		}
	}
	
	/**
	 * Iterates over the whole list including the player itself, whose self-probability is 0.5, so
	 * a sole player gets 0.5 + 0.5 = 1.
	 */
	public static double getExpectedRank(Rating rating, RatingList others) {
		double expectedRank = 0;
		int size = others.size();
		for (int i = 0; i < size; i++) {
			expectedRank += getWinProbability(rating, others.get(i));
		}
		return (0.5 + expectedRank);
	}

	/**
	 * Calculate and returns the new ratings of the players according to the competition rankings and list of ratings.
	 */
	public static RatingList getNewRatings(RankingList rankings, RatingList ratings) {
		// calculate the actual ranks from the array given, taking into account tied positions
		int size = rankings.size();
		List<Object[]> ranks = new ArrayList<Object[]>();
		int i, k;
		for (i = 0; i < size; i++) {
			// fetch the existing rating for the account in the ranking (otherwise, create a new rating)
			Object[] ranking = new Object[2];
			ranking[0] = new Long( rankings.get(i).getRank() );
			Account account = rankings.get(i).getAccount();
			Rating rating = null;
			for (k = 0; k < ratings.size(); k++) {
				// Keeps the last match if the account appears more than once; null entries are
				// skipped.
				if ( ( ratings.get(k) != null ) && ( account.equals(ratings.get(k).getAccount()) ) ) {
					rating = ratings.get(k);
				}
			}
			if (rating == null) {
				// Unknown accounts start at the initial rating and volatility with zero
				// competitions.
				rating = XEloRatingUtil.create(account);
			}
			ranking[1] = rating;
			ranks.add(ranking);
		}

		// order list by rank
		Collections.sort(ranks, new Comparator<Object[]>(){
			@Override
			public int compare(Object[] entry0, Object[] entry1) {
				long rank0 = (Long) entry0[0];
				long rank1 = (Long) entry1[0];
				// Compares primitives to avoid overflow from subtracting longs.
				return rank0 < rank1 ? -1 : rank0 == rank1 ? 0 : 1;
			}
		});
		
		DoubleList newRanks = new DoubleList();
		// Tied players share the mean of their 1-based positions: ranks 1,2,2,4 become 1, 2.5,
		// 2.5, 4.
		for (i = 0; i < size; i++) {
			long rank = (Long) ranks.get(i)[0];
			long numRanks = 0;
			double rankSum = 0;
			for (k = 0; k < size; k++) {
				// Unboxes before comparing, so equal values match even across different Long
				// instances.
				if ( (Long) ranks.get(k)[0] == rank ) {
					numRanks++;
					rankSum += (k + 1);
				}
			}
			newRanks.add( new Double (rankSum / numRanks) );
		}
		RatingList newRatings = new RatingList();
		for (i = 0; i < size; i++) {
			newRatings.add( (Rating) ranks.get(i)[1] );
		}
		
		// Ranks and ratings are now index-aligned in rank order; the private overload relies on
		// that pairing.
		return XEloRatingUtil.getNewRatings(newRanks, newRatings);
	}
	
	private static double getExpectedPerformance(Rating rating, RatingList others) {
		return -XEloRatingUtil.gaussianPercentage(
			( XEloRatingUtil.getExpectedRank(rating, others) - 0.5 ) / others.size()
		);
	}
	
	/**
	 * Rank 1 of 1 gives p = 0.5 and performance 0; better ranks give positive values.
	 */
	private static double getActualPerformance(double actualRank, int numPlayers) {
		return -XEloRatingUtil.gaussianPercentage(
			( actualRank - 0.5 ) / numPlayers
		);
	}
	
	private static double getPerformedAsRating(Rating rating, double actualRank, RatingList others) {
		return rating.getRating() + XEloRatingUtil.getCompetitionFactor(others) * 
			( XEloRatingUtil.getActualPerformance(actualRank, others.size()) - XEloRatingUtil.getExpectedPerformance(rating, others) );
	}
	
	private static double getWeight(Rating rating) {
		// Shrinks with experience: 0 competitions give 1/(1-0.76)-1 ≈ 3.17, and it tends to
		// 1/0.82-1 ≈ 0.22.
		return ( 1 / ( 1 - ( 0.58 / ( rating.getCompetitions() + 1.0 ) + 0.18 ) ) - 1 );
	}
	
	private static double getCap(Rating rating) {
		// 0 competitions allow a change of 1680; 9 allow 330; it tends to 180.
		return ( 180 + 1500 / ( 1.0 + rating.getCompetitions() ) );
	}
	
	private static Rating getNewRating(Rating rating, double actualRank, RatingList others) {
		Rating newRating = new Rating();
		newRating.setId( rating.getId() );
		newRating.setAccount( rating.getAccount() );
		newRating.setCompetitions( rating.getCompetitions() + 1 );

		// apply a regression to the player's old rating and the performance-as-rating using the
		// events-participated metric
		double weight = getWeight(rating);
		
		// receive and impose a cap, to minimise lucky or unlucky events
		double cap = getCap(rating);
		
		double perfAs = getPerformedAsRating(rating, actualRank, others);
		
		double oldRatingValue = rating.getRating();
		// Weighted average of old rating and performance rating; a larger weight pulls harder
		// toward the performance.
		double newRatingValue = ( weight * perfAs + oldRatingValue ) / ( 1 + weight );
		
		if (newRatingValue - oldRatingValue > cap) {
			newRatingValue = oldRatingValue + cap;
		} else if (newRatingValue - oldRatingValue < -cap) {
			newRatingValue = oldRatingValue - cap;
		}
		
		newRating.setRating(newRatingValue);
		
		double oldVolatilityValue = rating.getVolatility();
		
		// now, revise the volatility factor in the ratings
		double ratingChangeTerm = ( newRatingValue - oldRatingValue ) * ( newRatingValue - oldRatingValue ) / weight;
		double volatilityTerm = oldVolatilityValue * oldVolatilityValue / ( 1 + weight );
		double newVolatilityValue = Math.sqrt(ratingChangeTerm + volatilityTerm);

		newRating.setVolatility(newVolatilityValue);

		return newRating;
	}
	
	/**
	 * Each player is rated against the full list including itself, using the old ratings, so
	 * results do not depend on processing order.
	 */
	private static RatingList getNewRatings(DoubleList actualRanks, RatingList ratings) {
		RatingList newRatings = new RatingList();
		
		for (int i = 0; i < actualRanks.size(); i++) {
			double actualRank = actualRanks.get(i);
			Rating rating = ratings.get(i);
			Rating newRating = getNewRating(rating, actualRank, ratings);
			newRatings.add(newRating);
		}
		
		return newRatings;
	}
	
	private static double erf(double x) {
		return 2 * pn(Math.sqrt(2) * x) - 1;
	}
	
	private static double gaussianPercentage(double p) {
		return pninv(p);
	}
	
	private static double pninv(double x) {
		// Shortcut avoids running the secant iteration at the exact median.
		if (x == 0.5) {
			return 0.0;
		} else if (x <= 0.0) {
			return Double.NEGATIVE_INFINITY;
		} else if (x >= 1.0) {
			return Double.POSITIVE_INFINITY;
		} else if (x < 0.5) {
			// Uses the symmetry of the normal distribution so the secant search only handles p
			// above 0.5.
			return -pninv(1.0 - x);
		} else {
			// Solves pn(x) = a from starting guesses 1.0 and 1.1; loops until the residual is
			// within 1e-14 or becomes NaN.
			return secant(x, 1.0, 1.1);
		}
	}
	
	private static double secant(double a, double x0, double x1) {
		double xi = x0;
		double xii = x1;
		double yi = pn(x0) - a;
		double yii = pn(x1) - a;
		
		while (true) {
			double x = xii - (xii - xi) * yii / (yii - yi);
			double y = pn(x) - a;
			xi = xii;
			xii = x;
			yi = yii;
			yii = y;
			
			// Written as a negated comparison so a NaN residual also ends the loop rather than
			// spinning forever.
			if (!(Math.abs(yii) > 1e-14)) {
				return xii;
			}
		}
	}
	
	private static double pn(double x) {
		if (x == 0.0) {
			return 0.5;
		} else if (x < 0.0) {
			return 1 - pn(-x);
		} else if (x > 12) {
			return 1.0;
		} else {
			double fac = x;
			double tot = fac;
			int n = 1;
			
			// Series for the standard normal CDF: the sum of x^(2n+1)/(1*3*...*(2n+1)), scaled by
			// the density.
			while ( Math.abs(fac) > 1e-30 ) {
				fac = fac * x * x / ( 2.0 * n + 1 );
				tot = tot + fac;
				n++;
			}
			
			return ( 0.5 + zn(x) * tot );
		}
	}
	
	private static double zn(double x) {
		double sqrt2pi = Math.sqrt(2 * Math.PI);
		// Standard normal density, 1/sqrt(2π)·e^(-x²/2).
		return 1 / (Math.exp(x * x / 2) * sqrt2pi);
	}
	
}
