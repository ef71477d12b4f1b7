package com.fentador.core.model.goal;

import com.fentador.core.model.World;
import com.fentador.core.model.player.EntityList;
import com.elvovex.lib.base.type.list.FloatList;

import java.util.ArrayList;
import java.util.List;

/**
 * The goal points of each entity (by entity index) for each turn from the begin turn on.
 */
public class Stats {

	private int beginTurn;
	/**
	 * One FloatList per entity index, gaining one entry per update, the first at beginTurn.
	 */
	private List<FloatList> points;

	/**
	 * Starts recording afresh.
	 */
	public void start() {
		beginTurn = 0;
		points = new ArrayList<FloatList>();
	}

	/**
	 * Records the points of every entity for the world's current turn.
	 */
	public void update(World world) {
		// On the first recording (or after start()), the begin turn is taken from the world
		// instead of staying 0.
		if (points == null || points.size() == 0) {
			start();
			beginTurn = world.getTurn();
		}
		EntityList entities = world.getEntityList();
		for (int i = 0; i < entities.size(); i++) {
			// An entity index without a list yet gets one, so its points start at a later turn
			// than the others'.
			if (points.size() <= i) {
				points.add(new FloatList());
			}
			points.get(i).add(world.getGoal().getPointsForEntity(entities.get(i)));
		}
	}

	public int getBeginTurn() {
		return beginTurn;
	}

	public void setBeginTurn(int beginTurn) {
		this.beginTurn = beginTurn;
	}

	public List<FloatList> getPoints() {
		return points;
	}

	public void setPoints(List<FloatList> points) {
		this.points = points;
	}

}
