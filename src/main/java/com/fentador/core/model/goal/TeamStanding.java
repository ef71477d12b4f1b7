/*
 * Holds one team's place in a goal's standings as three plain fields: the team, its points as a
 * float and its integer rank, each set and read independently.
 */
package com.fentador.core.model.goal;

import com.fentador.core.model.player.Team;

/**
 * A team's points and rank under the goal.
 */
public class TeamStanding {

	private Team team;
	private float points;
	private int rank;

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public float getPoints() {
		return points;
	}

	public void setPoints(float points) {
		this.points = points;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

}
