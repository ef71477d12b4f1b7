package com.elvovex.lib.play.game.model;

import com.elvovex.lib.data.score.model.RankingList;

/**
 * The result of an ended game: the game and the players' final ranks.
 */
public class GameReport {

	private Game game;
	/**
	 * The players' final ranks. ModeLogic.reportGame passes the whole report to its report hook.
	 */
	private RankingList rankings;

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public RankingList getRankings() {
		return rankings;
	}

	public void setRankings(RankingList rankings) {
		this.rankings = rankings;
	}

}
