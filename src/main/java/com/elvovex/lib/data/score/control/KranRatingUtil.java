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
import java.util.Random;

/** Creates and updates ratings of competitors in multi-player competitions.
 * Also keeps volatility between matches to adapt the ratings, when the 
 * "true" rating is considered unknown.
 */
public final class KranRatingUtil {
	
	/**
	 * New players start at rating 900 and volatility 500. The main simulation prints these values
	 * as fixed text.
	 */
	public final static double INITIAL_RATING = 900;
	public final static double INITIAL_VOLATILITY = 500;
	
	/** The scale factor "s".
	 */
	private final static double SCALE = 364;
	
	private KranRatingUtil() { }
	
	/** Create a rating for the given account.
	 */
	public static Rating create(Account account) {
		Rating rating = new Rating();
		rating.setAccount(account);
		rating.setRating(INITIAL_RATING);
		rating.setVolatility(INITIAL_VOLATILITY);	// initial values 
		rating.setCompetitions(0);
		return rating;
	}

	/** The g(RD) factor.
	 */
	private static double gFactor(double volatility) {
		// 132496 is SCALE squared (364 * 364), so this is 1 + c * RD^2 / s^2, with g equal to 1 at
		// zero volatility and falling toward 0 as volatility grows.
		double divisor = 0.3039635509270133 * (volatility * volatility) / 132496 + 1;
		return 1 / Math.sqrt(divisor);
	}
	
	/** The expected score, rating a against rating b.
	 */
	private static double expectedScore(double strengtha, double strengthb, double volatility) {
		// Logistic in the strength gap scaled by g/s. Equal strengths give 0.5, and b much
		// stronger gives close to 0.
		return 1 / (Math.exp((strengthb - strengtha) * gFactor(volatility) / SCALE) + 1);
	}	
	
	/** Converts rating to strength.
	 */
	private static double convertRatingToStrength(double rating) {
		// strength = 9^(r/s) * r, which rises steadily for r > 0. For example, r = 364 gives 9 *
		// 364 = 3276.
		return Math.pow(9, rating / SCALE) * rating;
	}
        
        /** Converts strength to rating.
	 */
	private static double convertStrengthToRating(double strength) {
		// Inverts convertRatingToStrength. With y = r*ln3/(s/2), strength*ln3/(s/2) = y*e^y, so y
		// = W(...). Precision 1e-12, at most 100 iterations.
		return (SCALE / 2) / Math.log(3) * lambertW(Math.log(3) * strength / (SCALE / 2), 0.000000000001, 100);
	}
        
        // Compute a W(x) Lambert function estimate for x >= 0.0

    private static double estimateLambertW(double x) {
        // Starting guess for Halley's method: a log1p-based fit up to 500, and the asymptotic ln x
        // - ln ln x form above it. W(0)=0 and W(e)=1 are exact.
        double w = 0.0;
	double lx1 = 0.0;
	double lx2 = 0.0;

        if (x == 0.0) {
            w = 0.0;
        } else if (x == Math.E) {
	    w = 1.0;
        } else if (x <= 500) {
		lx1 = Math.log1p(x);
		w = 0.665 * (1.0 + 0.0195 * lx1) * lx1 + 0.04;
	} else {
		lx1 = Math.log(x);
		lx2 = Math.log(lx1);
		w = Math.log(x - 4.0) - (1.0 - 1.0 / lx1) * lx2;

        }
        return w;
    }

	// Iterate using Halley's method

    private static double lambertW(double x, double prec, int maxiters) {
        // Negative x starts from 0, and the iteration may fail to converge there.
        double w = (x >= 0.0) ? estimateLambertW(x) : 0.0;
        for (int ii = 0; ii < maxiters; ii++) {
            double ew = Math.exp(w);
            double we = w * ew;
            double wt = we - x;
            // Stops once the residual w*e^w - x, relative to the derivative e^w*(w+1), is below
            // prec.
            if (prec > Math.abs(wt / (we + ew))) {
                return w;
            }
            w -= wt / ((we + ew) - (w + 2) * wt / (2 * w + 2));
        }
        // Throws unchecked after maxiters, so a non-convergent rating update aborts the whole
        // batch.
        throw new RuntimeException(String.format("W doesn't converge fast enough for x = %f", x));
    }


	/**
	 * Get the probability that player A will win a match against player B.
	 */
	public static double getWinProbability(Rating ra, Rating rb) {
		double va = ra.getVolatility();
		double vb = rb.getVolatility();

		// convert to RS rating
		double rsa = convertRatingToStrength(ra.getRating()) * Math.exp(va / SCALE);
	        double rsb = convertRatingToStrength(rb.getRating()) * Math.exp(vb / SCALE);

		// determine chance for "a"
		return expectedScore(Math.log(rsa / Math.sqrt(INITIAL_RATING)) / Math.log(9) * SCALE, Math.log(rsb / Math.sqrt(INITIAL_RATING)) / Math.log(9) * SCALE, Math.sqrt(va * va + vb * vb));
	}

	/**
	 * Get the constant factor for a competition with the given number of players.
	 */
	public static double getPlayersFactor(int players) {
	    // this is a constant factor for the competition if players!=2
	    // for players=2, which is a special case, it is set to 1
		double n = players - 2;
		// (1 + 1/n)^n with n = players - 2. For players = 2 this is 1/0 = Infinity raised to 0,
		// which Java evaluates as 1. For 5 players it is (4/3)^3, about 2.37.
		return Math.pow(1/n + 1,n);
}

	/**
	 * Get the probability that player A will win a competition against all other players in the list.
	 */
	public static double getWinProbability(Rating ra, RatingList list) {
		double oddsSum = 0;

		// iterate through list of all other players
		for (Rating x : list) {
			// Adds the odds of each opponent beating a. The result is 1 over the sum of those
			// odds.
			oddsSum +=  getWinProbability(x,  ra)/(1-getWinProbability(x,  ra));
		}

		// invert sum and return probability
                oddsSum = 1/oddsSum;
		return oddsSum;
	}


	/** Get the expected rank for the original rating of a player among a list of ratings.
	 */
	public static double getExpectedRank(Rating orig, RatingList list) {
		// Adds each list member's expected score against orig, plus 0.5. If orig is in the list,
		// it meets itself at 0.5.
		double rank = 0;

		// iterate through list of all other players
		int size = list.size();
		for (int i = 0; i < size; i++) {
			// convert to RS rating
                        double rsa = convertRatingToStrength(orig.getRating()) * Math.exp(orig.getVolatility() / SCALE);
                        double rsb = convertRatingToStrength(list.get(i).getRating()) * Math.exp(list.get(i).getVolatility() / SCALE);
			double scaledA = Math.log(rsa) / Math.log(9) * SCALE;
			double scaledB = Math.log(rsb) / Math.log(9) * SCALE;
			// Uses only the opponent's volatility, unlike the pairwise win probability, which
			// combines both.
			rank += expectedScore(scaledB, scaledA, list.get(i).getVolatility());
		}

		// return expected rank (add one half)
		return rank + 1.0 / 2;
	}

	/**
	 * Get a list of updated ratings, based on extracting the rating for each entity from the provided list, and a list of actual ranks for each entity. 
	 * Note that if ratings are not supplied, default ratings (initial rating and initial volatility) are used.
	 */
	public static RatingList getNewRatings(RankingList rankings, RatingList ratings) {
		int size = rankings.size();

		// transfer to long[] and Rating[]
		final List<Object[]> ranks = new ArrayList<Object[]>();
		for (int i = 0; i < size; i++) {
			Object[] ranking = new Object[2];
			ranking[0] = new Long(rankings.get(i).getRank());
			Account a = rankings.get(i).getAccount();
			Rating rating = null;
			// If an account appears more than once in ratings, the last match wins.
			for (int k = 0; k < ratings.size(); k++) {
				if (a.equals(ratings.get(k).getAccount())) {
					rating = ratings.get(k);
				}
			}

			// Accounts with no rating get a fresh one at 900/500, with id unset.
			if (rating == null) {
				rating = create(a);
			}
			
			ranking[1] = rating;
			ranks.add(ranking);
		}

		// sort by the rank
		Collections.sort(ranks, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] o1, Object[] o2) {
				long r1 = (Long)o1[0];
				long r2 = (Long)o2[0];
				// Explicit three-way compare, so very large rank values cannot overflow the way
				// subtraction would.
				return r1 < r2 ? -1 : (r1 == r2 ? 0 : 1);
			}
		});

		// calculate actual rank
		DoubleList newRanks = new DoubleList();
		for (int i = 0; i < size; i++) {
			// current rank
			long rank = (Long)ranks.get(i)[0];

			// check how many players have the same rank and divide rank amount accordingly
			long numRanks = 0;
			double rankSum = 0;
			// Tied players share the average of their sorted positions. For example, two players
			// tied in positions 2 and 3 both get 2.5.
			for (int k = 0; k < size; k++) {
				if ((Long)ranks.get(k)[0] == rank) {
					numRanks++;
					rankSum += (k + 1);
				}
			}
			newRanks.add(new Double(rankSum / numRanks));
		}

		// transfer to Rating[] from ranks
		RatingList newRatings = new RatingList();
		for (int i = 0; i < size; i++) {
			newRatings.add((Rating)ranks.get(i)[1]);
		}

		// calculate using ranks
		return getNewRatings(newRanks, newRatings);
	}

	/**
	 * One player's update against the whole list, self included. The self terms are subtracted
	 * from asum and bsum below. b is the number of opponents, and a two-player list gives b = 1.
	 */
	private static Rating getNewRating(Rating a, double act, RatingList list) {
		Rating newa = new Rating();
		newa.setId(a.getId());
		newa.setAccount(a.getAccount());
		newa.setCompetitions(a.getCompetitions() + 1);

		// values always used
 		double b = list.size() - 1;	// number of players (except original)
 
		// first we calculate the A and B sums
		double asum = 0.0, bsum = 0.0;

		// convert to RS rating
                double rsa = convertRatingToStrength(a.getRating()) * Math.exp(a.getVolatility() / SCALE);

		// iterate through list of all other players
		for (Rating x : list) {
		    // convert to RS rating
			double rsb = convertRatingToStrength(x.getRating()) * Math.exp(x.getVolatility() / SCALE);
			
			// determine chance for "a" beating "b" 
			double tempScore = expectedScore(Math.log(rsa)/Math.log(9) * SCALE, Math.log(rsb)/Math.log(9) * SCALE, x.getVolatility());
			asum += gFactor(x.getVolatility()) * gFactor(x.getVolatility()) * tempScore * (1 - tempScore);
			bsum += gFactor(x.getVolatility());
		}

		asum -= gFactor(a.getVolatility()) * gFactor(a.getVolatility()) / 4;
		bsum -= gFactor(a.getVolatility());

		asum /= b;
		bsum /= b;

		// now we calculate the actual 'value's for the new rating and volatility
		double expected = getExpectedRank(a, list);
		// 1/(asum/s^2). Zero asum gives infinite d^2, so that term drops out of the variance
		// update.
		double dSquared = (asum == 0) ? Double.POSITIVE_INFINITY : 1 / (asum / 132496);
		// Same (1 + 1/n)^n form as getPlayersFactor, with n = b - 1. For b = 1 it is 1/0 =
		// Infinity raised to 0, which is 1.
		double kFactor  = (bsum == 0) ? 0 : Math.pow(1 + 1/(b-1),b-1);
                double fFactor = 0;
		if (bsum != 0) {
			double btt = act - 1;
			// act - 1 players finished ahead of a and size - act finished behind, so fFactor is 0
			// for a two-player match only when both are 0.
			double wrs = list.size() - act;
			double ek = 1.3678794411714423;
			fFactor = (2.0 - Math.pow(ek, -btt) - Math.pow(ek, -wrs));
			fFactor = fFactor / b;
		}
			
		double rd2 = a.getVolatility() * a.getVolatility();
		double cFactor = 1.0 / ((1 / rd2 + 1 / dSquared) * SCALE);

		double newVolatility = Math.sqrt(1.0/(1.0/Math.pow(a.getVolatility(), 2) + fFactor / dSquared));
			// Adds 2000 * fFactor of variance back, so volatility cannot fall to zero after many
			// games.
			newVolatility = Math.sqrt(newVolatility* newVolatility + 4 * 500 * fFactor);
			// Removes the old volatility bonus before the gain is applied. The + oldV - newV in
			// the next formula adjusts for it.
			rsa = rsa / (Math.exp(a.getVolatility()/SCALE));

		// we set the new rating and volatility on 'a'
		newa.setVolatility(newVolatility);
		double newRating =  ((expected - act) * kFactor / b * bsum * cFactor + a.getVolatility() - newVolatility) / SCALE;

		// Works in strength space. The rank gap (expected - act) moves log-strength, and then it
		// is converted back to a rating.
		newRating = Math.exp(newRating) * rsa;
		
		// convert back to rating	
		newRating = convertStrengthToRating(newRating);
	
		newa.setRating(newRating);
				
		return newa;
	}

	/**
	 * Get a list of updated ratings, based on a list of ratings and a list of actual ranks for each entity.
	 */
	private static RatingList getNewRatings(DoubleList actualRanks, RatingList ratings) {
		RatingList newRatings = new RatingList();

		// go through all player ratings
		for (int i = 0; i < actualRanks.size(); i++) {
			double actualRank = actualRanks.get(i);
			// Ratings must be in the same order as actualRanks. Each player is updated against the
			// pre-game list, not against ratings already updated.
			Rating a = ratings.get(i);
			Rating newa = getNewRating(a, actualRank, ratings);
			newRatings.add(newa);
		}
		
		return newRatings;
	}

	public static void main(final String... args) {
		// Initial Constants
		System.out.println("Kran Rating System");
		System.out.println("Starting test...");
		System.out.println("4,000 Players and 10,000 Games");
		System.out.println("5 Players per game");
		System.out.println("Initial Rating: 900");
		System.out.println("Initial Volatility: 500");
		System.out.println("Each Player`s True Strength will be drawn according to the gaussian \"bell\" curve");		
		
		// Create list of all players
		System.out.println("Setting up players...");
		RatingList playerList = new RatingList();
		Random generator = new Random();
		int playerNumber = 4000;
                int gameNumber = 10000;
                int playersPerGame = 5;
		
		// Gaussian Distributed player "true strength"
		double[] trueStrengthList = new double[playerNumber];
		for (int p = 0; p < playerNumber; p++) {
			Rating x = new Rating();
			x.setRating(KranRatingUtil.INITIAL_RATING);
			x.setVolatility(200);
			double xStrength = generator.nextGaussian();
			trueStrengthList[p] = xStrength;
			playerList.add(x);
		}

		// Simulate each game result and update ratings
		System.out.println("Simulating games...");
		for (int game = 0; game < gameNumber; game++) {
			// Create list of elligible players for the game
			RatingList gamePlayers = new RatingList();
			ArrayList<Integer> intList = new ArrayList<Integer>();
			// Sized by playerNumber, but only the first playersPerGame slots are used.
			double[] gamePlayersStrength = new double[playerNumber];
			
			// Draw players by random
			for (int slot = 0; slot < playersPerGame; slot ++) {  
				int i = generator.nextInt(playerNumber);
				
				// avoid having the same player on two different seats
				while (intList.contains(i)) {
					i = generator.nextInt(playerNumber);
				}
				
				gamePlayers.add(playerList.get(i));
				gamePlayersStrength[slot] = trueStrengthList[i];
				intList.add(i);
			}


			// Simulate each performance
			double[] performed = new double[playersPerGame];
	
			for (int slot = 0; slot < playersPerGame; slot ++) {
				// Draw from logistic distribution
				double doubleRandom = generator.nextDouble();
				// Logistic sample: -ln(1/u - 1) is standard logistic, rescaled to base 3 and
				// divided by sqrt 2. A u of exactly 0 gives infinity.
				double logRandom = - Math.log(1/doubleRandom -1) / Math.log(3) / Math.sqrt(2);
				double perfx = Math.pow(3,gamePlayersStrength[slot]) * Math.pow(9, logRandom);
				performed[slot] = perfx;
			}
			
			// Sort list to establish ranks
			int order[] = new int[playersPerGame];
			for (int o = 0; o < playersPerGame; o ++) {
  				order[o] = o;
			}
			
			// Bubble order
			for (int turn = 0; turn < playersPerGame; turn ++) {
				// The fixed 4 assumes playersPerGame is 5. This sort orders by performance,
				// highest first, so rank 1 is the best.
				for (int c = 0; c < 4; c ++) {
					double perfx = performed[c];
					double perfy = performed[c+1];
					
					if (perfy > perfx) {
                	                	int swap = order[c];
        	                        	order[c] = order[c+1];
	                        	        order[c+1] = swap;
		                               	performed[c] = perfy;
                	                	performed[c+1] = perfx;
                      				}
    				}
			}			
			
			// Organize from order to Double[] ranks
			double ranksArray[] = new double[playersPerGame];
                        for (int slot = 0; slot < playersPerGame; slot ++) {
                                // ranksArray is indexed by seat, so ranks line up with gamePlayers
                                // for getNewRatings.
                                ranksArray[order[slot]] = slot + 1.0;
                        }

			// Populate Double list
                        DoubleList ranks = new DoubleList();
			for (double x : ranksArray) {
				ranks.add(x);
			}

			// Calculate new ratings
			RatingList newRatings = getNewRatings(ranks, gamePlayers);
			
			// Propagate ratings and volatility
			for (int f = 0; f < playersPerGame; f ++) {
				gamePlayers.get(f).setRating(newRatings.get(f).getRating());
				gamePlayers.get(f).setVolatility(newRatings.get(f).getVolatility());
			}
		}
		
		// Find max and min ratings
		double high = 0;
		double low = 3000;
		
		for (Rating x : playerList) {
			double r = x.getRating();
			if (r > high){
				high = r;
			}

			if (r < low){
				low = r;
			}
		}

		// Populate strength vector
		DoubleList str = new DoubleList();
		
		for (double x : trueStrengthList) {
			str.add(x);
		}

		
		System.out.println("---Printing All Tested Ratings---");		
		System.out.println(playerList);

		System.out.println("---Printing Ratings Positions on Normal Distribution---");		
		System.out.println(str);
		
		// Calculate rating distribution
		System.out.println("\nHighest rating: "+high);
		System.out.println("Lowest rating: "+low);
 
		int level0 = 0; 
		int level1 = 0; 
		int level2 = 0; 
		int level3 = 0; 
		int level4 = 0; 
		int level5 = 0; 
		
                for (Rating x : playerList) {
                        double r = x.getRating();
                        // Ratings at or above 2500 fall into no level and are not counted.
                        if (r < 800){
                                level0 ++;
                        } else if (r < 1100){
                                level1 ++;
			} else if (r < 1400){
				level2 ++;
			} else if (r < 1700){
                                level3 ++;
                        } else if (r < 2100){
                                level4 ++;
                        } else if (r < 2500){
                                level5 ++;
			}
                }
		

		System.out.println("Rating Distribution:");
		System.out.println("Level0 (0-800) = "+level0);
		System.out.println("Level1 (800-1100) = "+level1);
		System.out.println("Level2 (1100-1400) = "+level2);
		System.out.println("Level3 (1400-1700) = "+level3);
		System.out.println("Level4 (1700-2100) = "+level4);
		System.out.println("Level5 (2100-2500) = "+level5);
		
		
		System.out.println("Finished");
		System.out.println("Note: The algorithm that simulates the game result has the intuit to test the system only, and will not be mathematically correct, for example, each rating may not score 1st as many times as their Win Probability suggests. Also, the matchs were setted up with completely random opponents, so it will take longer to converge to each rating`s true strength");
	}

}
