package com.fentador.core.model.map;

import java.io.Serializable;

/**
 * A point on the map image, in pixels.
 */
@SuppressWarnings("serial")
public class Location implements Serializable {

	/**
	 * Set only by the constructor.
	 */
	private int x;
	private int y;

	public Location(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

}
