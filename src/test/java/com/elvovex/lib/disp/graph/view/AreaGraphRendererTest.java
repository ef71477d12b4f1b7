/*
 * Renders two stacked area series into a 100 by 100 image and reads pixels at three heights to
 * check each series is drawn in its color on top of the one below.
 */
package com.elvovex.lib.disp.graph.view;

import static org.junit.Assert.assertEquals;

import com.elvovex.lib.disp.graph.model.Graph;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class AreaGraphRendererTest {

	/** Two stacked series over 0..100: the lower one fills the bottom, the upper one sits on it. */
	@Test
	public void stacksSeriesInTheirColors() {
		Graph graph = new Graph("Players", "Turn");
		graph.addSeries("red", 0xFF0000, new double[] { 30, 30, 30 });
		graph.addSeries("blue", 0x0000FF, new double[] { 20, 20, 20 });
		AreaGraphLayout layout = new AreaGraphLayout();
		// With no margin, a maximum of 100 and the axis, title, x labels and series drawing off,
		// the plot fills the image and one value unit is one pixel, so row y shows value 100 - y.
		layout.setMargin(new GraphMargin(0, 0, 0, 0));
		layout.setMaximum(100);
		layout.setDrawAxis(false);
		layout.setDrawTitle(false);
		layout.setDrawLabelX(false);
		layout.setDrawSeries(false);

		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		AreaGraphRenderer.render(image.getGraphics(), 100, 100, layout, graph);

		// Row 85 is value 15, inside red's 0..30; row 60 is value 40, inside blue's 30..50; row 30
		// is value 70, above both. The mask drops the alpha byte that getRGB returns, and white at
		// row 30 means the renderer painted the background, since a new RGB image starts black.
		assertEquals(0xFF0000, image.getRGB(50, 85) & 0xFFFFFF);  // 0..30
		assertEquals(0x0000FF, image.getRGB(50, 60) & 0xFFFFFF);  // 30..50
		assertEquals(0xFFFFFF, image.getRGB(50, 30) & 0xFFFFFF);  // background above 50
	}

}
