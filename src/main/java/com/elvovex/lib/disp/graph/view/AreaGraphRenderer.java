package com.elvovex.lib.disp.graph.view;

import com.elvovex.lib.disp.graph.model.Graph;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Draws a stacked area graph: each series is filled between the running sum of the series before
 * it and the sum including it, so series 0 sits at the bottom.
 */
public class AreaGraphRenderer {

	private AreaGraphRenderer() {
		// ensure it is not being instantiated.
	}

	public static void render(Graphics g, int w, int h, AreaGraphLayout layout, Graph graph) {
		// AA whenever possible...
	    Graphics2D g2 = (Graphics2D)g;
	    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	    
	    // determine size of the graph area.
	    GraphMargin margin = layout.getMargin();
	    int mL = margin.getLeft();
	    int mR = margin.getRight();
	    int mT = margin.getTop();
	    int mB = margin.getBottom();
	    
	    // the actual rectangle where to draw the graph (without margin).
	    int x0 = mL;
	    int y0 = mT;
	    int w0 = w - (mL + mR);
	    int h0 = h - (mT + mB);
	    
	    // determine the various colors and fonts to use.
	    Color foreground = new Color(layout.getForeground(), true);
	    Color background = new Color(layout.getBackground(), true);
	    g.setFont(layout.getFont());
	    
	    // prepare graph drawing area.
	    g.setColor(background);
	    g.fillRect(x0, y0, w0, h0);
	    
	    // draw the graph itself.
	    if (graph != null) {
	    	// we only want to take the minimum size of all series
	    	int size = graph.getSeriesCount() > 0 ? Integer.MAX_VALUE : 0;
	    	for (int i = 0; i < graph.getSeriesCount(); i++) {
				if (graph.getSeriesSize(i) < size) {
					size = graph.getSeriesSize(i);
				}
		    }
	    	
	    	// determine some important values.
		    double minSum;
		    if (layout.isAutomaticMinimum()) {
		    	// automatic min = 0.
		    	minSum = 0;
		    } else {
		    	// from the layout.
		    	minSum = layout.getMinimum();
		    }
		    double maxSum;
		    if (layout.isAutomaticMaximum()) {
		    	// find max.
		    	maxSum = Double.MIN_VALUE;
			    for (int k = 0; k < size; k++) {
			    	double sum = 0;
					for (int i = 0; i < graph.getSeriesCount(); i++) {
						sum += graph.getSeriesY(i, k);
					}
					if (sum > maxSum) {
						maxSum = sum;
					}
			    }
		    } else {
		    	// from the layout.
		    	maxSum = layout.getMaximum();
		    }
		    double[] sums = new double[size];		    
		    // Pixels per unit of summed value, e.g. h0 = 200 with min 0 and max 50 gives fy = 4,
		    // so a sum of 25 lands 100 pixels above the bottom. Heights are measured from the
		    // minimum, which sits at the bottom of the area.
		    double fy = h0 / (maxSum - minSum);
		    
		    // draw the area stack.
		    if (size == 1) {
		    	// single point (special case).
		    	int yPoint1 = y0 + h0;
			    for (int i = 0; i < graph.getSeriesCount(); i++) {
			    	int yPoint0 = yPoint1;
			    	sums[0] += graph.getSeriesY(i, 0);
					yPoint1 = y0 + h0 - (int)Math.round((sums[0] - minSum) * fy);
					g.setColor(new Color(graph.getSeriesColor(i)));
					g.fillRect(x0, yPoint1, w0, yPoint0 - yPoint1);
					
					// draw series name next to area?
			    	if (layout.isDrawSeries()) {
			    		int y = (yPoint0 + yPoint1) / 2;
			    		String text = graph.getSeriesName(i);
					    FontMetrics metrics = g.getFontMetrics();
					    int fontH = metrics.getHeight();
					    g.setColor(foreground);
					    g.drawString(text, x0 + w0 + 2, (y - fontH / 2) + metrics.getAscent());
			    	}
			    }
			    
		    } else if (size >= 2) {
		    	// The polygon walks the upper boundary left to right in the first half and the
		    	// lower boundary right to left in the second, e.g. size 3 gives 6 points where
		    	// index 5 mirrors index 0.
		    	int numPoints = size * 2;
			    int[] xPoints = new int[numPoints];
			    int[] yPoints = new int[numPoints];
	
			    // x-points.
			    double fx = w0 / (size - 1.0);
			    for (int k = 0; k < size; k++) {
			    	xPoints[k] = (int)Math.round(k * fx) + x0;
			    	xPoints[numPoints - k - 1] = xPoints[k];
			    	yPoints[k] = y0 + h0;
			    	yPoints[numPoints - k - 1] = yPoints[k];
			    }
			    
			    // y-points and draw polygon.
			    for (int i = 0; i < graph.getSeriesCount(); i++) {
			    	// move up the lower boundary from the sum of the previous series.
			    	for (int k = 0; k < size; k++) {
				    	// The previous upper boundary, stored in the mirrored second half, becomes
				    	// this series' lower boundary before that half is overwritten.
				    	yPoints[k] = yPoints[numPoints - k - 1];
				    }
				    
			    	// add this series to the sum (which we cache in variable sums) and move down the upper boundary (wherever it started before).
			    	for (int k = 0; k < size; k++) {
				    	sums[k] += graph.getSeriesY(i, k);
						yPoints[numPoints - k - 1] = y0 + h0 - (int)Math.round((sums[k] - minSum) * fy);
				    }
				    g.setColor(new Color(graph.getSeriesColor(i)));
				    g.fillPolygon(xPoints, yPoints, numPoints);
				    
				    // draw series name next to area?
			    	if (layout.isDrawSeries()) {
			    		// Indices size-1 and size are the last point of the lower and upper
			    		// boundary, so the label is centred on the area's right edge.
			    		int y = (yPoints[size - 1] + yPoints[size]) / 2;
			    		String text = graph.getSeriesName(i);
					    FontMetrics metrics = g.getFontMetrics();
					    int fontH = metrics.getHeight();
					    g.setColor(foreground);
					    g.drawString(text, x0 + w0 + 2, (y - fontH / 2) + metrics.getAscent());
			    	}
			    }
		    }
	    }

	    // draw axis and arrows?
	    if (layout.isDrawAxis()) {
	    	// remember if an arrow is showing up.
	    	int arrowLength;
	    	if (layout.isDrawAxisArrow()) {
	    		arrowLength = 5;
	    	} else {
	    		arrowLength = 0;
	    	}
		    // draw the axis.
		    g.setColor(foreground);
		    // The vertical axis extends arrowLength pixels above the area so the arrow head sits
		    // outside the filled rectangle.
		    g.drawLine(x0, y0 - arrowLength, x0, y0 + h0 - 1); // vertical axis (from top to 0, 0, that is).
		    g.drawLine(x0 + 1, y0 + h0 - 1, (x0 + w0 - 1) + arrowLength, y0 + h0 - 1); // horizontal axis (from 0, 0 to right)
		    // draw the arrows (if configured)?
		    if (layout.isDrawAxisArrow()) {
			    // vertical arrow (up).
			    g.drawLine(x0, y0 - arrowLength, x0 - 2, y0 - arrowLength + 2);
			    g.drawLine(x0, y0 - arrowLength, x0 + 2, y0 - arrowLength + 2);
			    // horizontal arrow (right).
			    g.drawLine((x0 + w0 - 1) + arrowLength, y0 + h0 - 1, (x0 + w0 - 1) + arrowLength - 2, y0 + h0 - 1 - 2);
			    g.drawLine((x0 + w0 - 1) + arrowLength, y0 + h0 - 1, (x0 + w0 - 1) + arrowLength - 2, y0 + h0 - 1 + 2);
		    }
	    }
	    
	    // draw the title?
	    if (layout.isDrawTitle() && graph != null) {
		    // The title comes from the graph, so it is only drawn when there is a graph.
		    String text = graph.getTitle();
		    FontMetrics metrics = g.getFontMetrics();
		    int fontW = metrics.stringWidth(text);
		    int fontH = metrics.getHeight();
		    // Centres the title vertically inside the top margin, not inside the graph area.
		    g.drawString(text, x0 + (w0 - fontW) / 2, (mT - fontH) / 2 + metrics.getAscent());
	    }

	    // x-axis values are not drawn, but still shift the x-axis label down.
	    layout.isDrawValueX();

	    // draw the x-axis label?
	    if (layout.isDrawLabelX() && graph != null) {
		    String text = graph.getLabelX();
		    FontMetrics metrics = g.getFontMetrics();
		    int fontW = metrics.stringWidth(text);
		    int fontH = metrics.getHeight();
		    // The label sits 2 pixels below the area, pushed down one more line when x values are
		    // enabled so the space stays reserved for them.
		    int y = y0 + h0 + 2;
		    if (layout.isDrawValueX()) {
		    	y += fontH + 2;
		    }
		    g.drawString(text, x0 + (w0 - fontW) / 2, y + metrics.getAscent());
	    }

	    // y-axis values and label are not drawn.
	    layout.isDrawValueY();
	    layout.isDrawLabelY();
	}
	
}
