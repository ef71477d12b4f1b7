/*
 * Shows a ScreenModePanel in a frame, switches its dropdown to full screen and back to windowed on
 * the event thread, and checks the frame's size, its decoration and the listener calls in order.
 */
package com.elvovex.lib.base.gui.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Needs a display (CI runs the tests under xvfb-run). */
public class ScreenModePanelWindowTest {

	/** Picking full screen in the panel's dropdown fills the screen, picking windowed gives the frame back. */
	@Test
	public void dropdownSwitchesTheWindow() throws Exception {
		final List<String> heard = new ArrayList<String>();
		// One-element arrays let the runnables pass the frame and panel back to the test thread.
		final JFrame[] frame = new JFrame[1];
		final ScreenModePanel[] panel = new ScreenModePanel[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame[0] = new JFrame("Screen");
				panel[0] = new ScreenModePanel();
				// The keep handlers record nothing, so only real switches reach the list.
				panel[0].addScreenModeListener(new ScreenModePanel.ScreenModeListener() {
					public void handleFullScreen(Dimension resolution) { heard.add("full " + resolution); }
					public void handleWindowed() { heard.add("windowed"); }
					public void handleKeepFullScreen(Dimension resolution) { }
					public void handleKeepWindowed() { }
				});
				frame[0].add(panel[0]);
				frame[0].setSize(300, 100);
				frame[0].setVisible(true);
				((JComboBox) panel[0].getComponent(0)).setSelectedIndex(2);  // full screen, unchanged
			}
		});
		assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), frame[0].getSize());
		assertTrue(frame[0].isUndecorated());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JComboBox) panel[0].getComponent(0)).setSelectedIndex(1);  // windowed
			}
		});
		assertFalse(frame[0].isUndecorated());
		// The unchanged full screen entry hands the listener a null resolution.
		assertEquals("[full null, windowed]", heard.toString());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The frame is disposed on the event thread so it does not stay open after the
				// test.
				frame[0].dispose();
			}
		});
	}

}
