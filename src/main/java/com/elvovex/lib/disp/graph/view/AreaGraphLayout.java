/*
 * Holds mutable drawing settings, each with a default, that a renderer reads through getters.
 * Setting a minimum or maximum also turns off that bound's automatic flag, and no method turns it
 * back on, so a fixed bound stays fixed for this object's life. The x values, y values and y label
 * have no setters and are always reported as off.
 */
package com.elvovex.lib.disp.graph.view;

import java.awt.Font;

/**
 * How an {@link AreaGraphRenderer} draws a graph: margin, colors (ARGB), font, value range and
 * the parts shown. The range is automatic until a minimum or maximum is set.
 */
public class AreaGraphLayout {

	/**
	 * The constructor order is top, left, bottom, right, so this is 20 above, 10 left, 20 below
	 * and 60 right, in pixels.
	 */
	private GraphMargin margin = new GraphMargin(20, 10, 20, 60);
	/**
	 * ARGB with alpha 0xFF in the top byte, so both default colors are fully opaque: a black
	 * foreground and a white background.
	 */
	private int foreground = 0xFF000000;
	private int background = 0xFFFFFFFF;
	private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
	private boolean automaticMinimum = true;
	/**
	 * Stays 0 until setMinimum is called, which is also the only way the automatic flag becomes
	 * false; maximum works the same way.
	 */
	private double minimum;
	private boolean automaticMaximum = true;
	private double maximum;
	private boolean drawSeries = true;
	private boolean drawAxis = true;
	private boolean drawAxisArrow = true;
	private boolean drawTitle = true;
	private boolean drawLabelX = true;

	public GraphMargin getMargin() {
		return margin;
	}

	public void setMargin(GraphMargin margin) {
		this.margin = margin;
	}

	public int getForeground() {
		return foreground;
	}

	public void setForeground(int foreground) {
		this.foreground = foreground;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public boolean isAutomaticMinimum() {
		return automaticMinimum;
	}

	public double getMinimum() {
		return minimum;
	}

	public void setMinimum(double minimum) {
		this.minimum = minimum;
		this.automaticMinimum = false;
	}

	public boolean isAutomaticMaximum() {
		return automaticMaximum;
	}

	public double getMaximum() {
		return maximum;
	}

	public void setMaximum(double maximum) {
		this.maximum = maximum;
		this.automaticMaximum = false;
	}

	public boolean isDrawSeries() {
		return drawSeries;
	}

	public void setDrawSeries(boolean drawSeries) {
		this.drawSeries = drawSeries;
	}

	public boolean isDrawAxis() {
		return drawAxis;
	}

	public void setDrawAxis(boolean drawAxis) {
		this.drawAxis = drawAxis;
	}

	public boolean isDrawAxisArrow() {
		return drawAxisArrow;
	}

	public void setDrawAxisArrow(boolean drawAxisArrow) {
		this.drawAxisArrow = drawAxisArrow;
	}

	public boolean isDrawTitle() {
		return drawTitle;
	}

	public void setDrawTitle(boolean drawTitle) {
		this.drawTitle = drawTitle;
	}

	/** Values on the x-axis are not drawn. */
	public boolean isDrawValueX() {
		return false;
	}

	public boolean isDrawLabelX() {
		return drawLabelX;
	}

	public void setDrawLabelX(boolean drawLabelX) {
		this.drawLabelX = drawLabelX;
	}

	/** Values on the y-axis are not drawn. */
	public boolean isDrawValueY() {
		return false;
	}

	/** The y-axis label is not drawn. */
	public boolean isDrawLabelY() {
		return false;
	}

}
