package com.elvovex.lib.disp.graph.view;

/**
 * The space in pixels around a graph's drawing area (for title, labels and series names).
 */
public class GraphMargin {

	/**
	 * All four are fixed at construction; to change one, make a new margin.
	 */
	private int top;
	private int left;
	private int bottom;
	private int right;

	public GraphMargin(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public int getTop() {
		return top;
	}

	public int getLeft() {
		return left;
	}

	public int getBottom() {
		return bottom;
	}

	public int getRight() {
		return right;
	}

}
