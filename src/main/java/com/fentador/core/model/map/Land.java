package com.fentador.core.model.map;

import com.fentador.core.model.world.WaterList;

/**
 * A land of the map's structure; it becomes a province of the world.
 */
public class Land {

	/**
	 * Neighbors by reference. Map.createWorld turns each into a province neighbor by its index in
	 * the land list.
	 */
	private LandList neighbors;
	private WaterList waters;

	public LandList getNeighbors() {
		return neighbors;
	}

	public void setNeighbors(LandList neighbors) {
		this.neighbors = neighbors;
	}

	public WaterList getWaters() {
		return waters;
	}

	public void setWaters(WaterList waters) {
		this.waters = waters;
	}

}
