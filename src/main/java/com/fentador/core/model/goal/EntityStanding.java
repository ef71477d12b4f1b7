/*
 * Holds one entity's goal points and rank together. EntityStandingList.getEntitiesForRank collects
 * entities by matching this rank, so entities tied on a rank all appear in its result.
 */
package com.fentador.core.model.goal;

import com.fentador.core.model.player.Entity;

/**
 * An entity's points and rank under the goal.
 */
public class EntityStanding {

	private Entity entity;
	private float points;
	private int rank;

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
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
