package com.fentador.android.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and stores the statistic in the app's preferences.
 */
public final class StatisticLoader {

	private static final String PREFERENCES = "statistic";
	private static final String GAMES_PLAYED = "games_played";
	private static final String GAMES_WON = "games_won";

	private StatisticLoader() {
		// not used
	}

	public static Statistic getStatistic(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		Statistic statistic = new Statistic();
		statistic.setGamesPlayed(preferences.getInt(GAMES_PLAYED, 0));
		statistic.setGamesWon(preferences.getInt(GAMES_WON, 0));
		return statistic;
	}

	public static void persistStatistic(Context context, Statistic statistic) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
			.putInt(GAMES_PLAYED, statistic.getGamesPlayed())
			.putInt(GAMES_WON, statistic.getGamesWon())
			.commit();
	}
}
