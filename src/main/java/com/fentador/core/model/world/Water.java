package com.fentador.core.model.world;

import java.io.Serializable;

/**
 * A body of water; troops ship between provinces on joined waters.
 */
@SuppressWarnings("serial")
public class Water implements Serializable {

	/**
	 * Each water lists its own neighbors, and setting one side does not set the other.
	 */
	private WaterList neighbors;

	public WaterList getNeighbors() {
		return neighbors;
	}

	public void setNeighbors(WaterList neighbors) {
		this.neighbors = neighbors;
	}

}
