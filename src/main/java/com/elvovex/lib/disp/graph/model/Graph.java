package com.elvovex.lib.disp.graph.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph: a title, a label for the x-axis and series of y-values, each with a name and a color
 * (RGB).
 */
public class Graph {

	private String title;
	private String labelX;
	private List<String> names = new ArrayList<String>();
	private List<Integer> colors = new ArrayList<Integer>();
	/**
	 * Kept in step with names and colors, so one index means one series.
	 */
	private List<double[]> values = new ArrayList<double[]>();

	public Graph(String title, String labelX) {
		this.title = title;
		this.labelX = labelX;
	}

	public String getTitle() {
		return title;
	}

	public String getLabelX() {
		return labelX;
	}

	/**
	 * Adds a series.
	 * @param name the series' name.
	 * @param color its color (RGB).
	 * @param y its values, one for each x.
	 */
	public void addSeries(String name, int color, double[] y) {
		names.add(name);
		colors.add(color);
		// The array is stored as given, not copied, so later changes to it show in the graph.
		values.add(y);
	}

	public int getSeriesCount() {
		return names.size();
	}

	public String getSeriesName(int series) {
		return names.get(series);
	}

	public int getSeriesColor(int series) {
		return colors.get(series);
	}

	public int getSeriesSize(int series) {
		// Series may differ in length; each reports its own.
		return values.get(series).length;
	}

	public double getSeriesY(int series, int index) {
		return values.get(series)[index];
	}

}
