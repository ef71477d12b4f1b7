package com.fentador.android.control;

/**
 * How many single player games were played and won on this device.
 */
public class Statistic {

	/**
	 * Both counts start at 0. StatisticLoader stores them as two ints, played first.
	 */
	private int gamesPlayed;
	private int gamesWon;

	public int getGamesPlayed() {
		return gamesPlayed;
	}

	public void setGamesPlayed(int gamesPlayed) {
		this.gamesPlayed = gamesPlayed;
	}

	public int getGamesWon() {
		return gamesWon;
	}

	public void setGamesWon(int gamesWon) {
		this.gamesWon = gamesWon;
	}
}
