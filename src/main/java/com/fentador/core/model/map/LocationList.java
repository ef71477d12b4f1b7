package com.fentador.core.model.map;

import java.util.ArrayList;

/**
 * A list of locations, e.g. the outline of a land area.
 */
@SuppressWarnings("serial")
public class LocationList extends ArrayList<Location> {

	/**
	 * Returns true when the point lies inside the outline these locations draw (counting the
	 * crossings of a ray to the right).
	 */
	public boolean inside(int x, int y) {
		boolean inside = false;
		// k trails i by one, starting at the last point, so every edge is tested, including the
		// closing one from last to first.
		for (int i = 0, k = size() - 1; i < size(); k = i++) {
			Location a = get(i);
			Location b = get(k);
			// An edge counts only when it straddles the ray's y. This also keeps the divisor below
			// from being zero, and the long and double keep the crossing x from overflowing or
			// truncating.
			if ((a.getY() > y) != (b.getY() > y)
					&& x < (long)(b.getX() - a.getX()) * (y - a.getY()) / (double)(b.getY() - a.getY()) + a.getX()) {
				inside = !inside;
			}
		}
		return inside;
	}

	/**
	 * Returns the smallest rectangle holding every location (pixels inclusive); an empty list gives
	 * an empty rectangle at 0,0.
	 */
	public Rectangle bounds() {
		if (size() == 0) {
			return new Rectangle(0, 0, 0, 0);
		}
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
		for (int i = 0; i < size(); i++) {
			Location location = get(i);
			x0 = Math.min(x0, location.getX());
			y0 = Math.min(y0, location.getY());
			x1 = Math.max(x1, location.getX());
			y1 = Math.max(y1, location.getY());
		}
		// Pixels inclusive: points at x 3 and 7 give a width of 5.
		return new Rectangle(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
	}

}
