/*
 * One stored record linking a game to its tourney, with a status bit group and an id of its own
 * apart from both; TourneyGameDao creates, updates and removes these and can look one up by its
 * game.
 */
package com.elvovex.lib.play.mode.model.tourney;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.play.game.model.Game;

/**
 * Links a game to the tourney it is played in.
 */
public class TourneyGame {

	private long id;
	private Tourney tourney;
	private Game game;
	private BitGroup status;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Tourney getTourney() {
		return tourney;
	}

	public void setTourney(Tourney tourney) {
		this.tourney = tourney;
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public BitGroup getStatus() {
		return status;
	}

	public void setStatus(BitGroup status) {
		this.status = status;
	}
}
