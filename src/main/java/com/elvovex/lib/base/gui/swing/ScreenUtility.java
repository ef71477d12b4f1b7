package com.elvovex.lib.base.gui.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This is a utility for full-screen and modifying swing-based windows.
 */
public final class ScreenUtility {
	
	private static Logger logger = Logger.getLogger("com.elvovex.lib");

	/** The mapping of all fullscreen windows to their prior display modes. */
	private static Map<Window, DisplayMode> previousDisplayModes = new HashMap<Window, DisplayMode>();
	
	/**
	 * Returns the possible display modes (resolutions) that are supported.
	 * @param minResolution The minimum resolution or smaller resolutions will be filtered out of the list.
	 */
	public static Dimension[] getResolutions(Dimension minResolution) {
		// Resolutions are only listed on Windows, matching the full screen API use in
		// modifyScreen.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {  // only listed on Windows
			int minWidth = minResolution.width;
			int minHeight = minResolution.height;
			
			GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice device = environment.getDefaultScreenDevice();
			DisplayMode[] modes = device.getDisplayModes();
			
			List<Dimension> resolutions = new ArrayList<Dimension>();
			for (int i = 0; i < modes.length; i++) {
				DisplayMode mode = modes[i];
				if ((mode.getWidth() >= minWidth) && (mode.getHeight() >= minHeight)) {
					Dimension resolution = new Dimension(mode.getWidth(), mode.getHeight());
					// Modes differing only in bit depth or refresh rate share a size and are
					// listed once, in device order.
					if (!resolutions.contains(resolution)) {
						resolutions.add(resolution);
					}
				}
			}
			return resolutions.toArray(new Dimension[0]);
		}
		else {
			return new Dimension[0];
		}
	}
	
	private ScreenUtility() {
		// static only
	}
	
	/** 
	 * Indicates whether any window is in fullscreen modus.
	 */
	public static boolean isFullScreen() {
		// Any window in the map means a display mode was recorded and full screen is active.
		return previousDisplayModes.size() > 0;
	}

	/** 
	 * Indicates whether the window is in fullscreen modus.
	 */
	public static boolean isFullScreen(Window window) {
		return previousDisplayModes.containsKey(window);
	}
	
	/** 
	 * Indicates whether modal dialogs should be shown.
	 */
	public static boolean isShowDialogs() {
		return isShowExternal();
	}

	/** 
	 * Indicates whether modal dialogs should be shown for the window.
	 */
	public static boolean isShowDialogs(Window window) {
		return isShowExternal(window);
	}
	
	/** 
	 * Indicates whether modal external operations should be shown (file dialogs, browsers, printing, etc.). Always true.
	 */
	public static boolean isShowExternal() {
		if (isFullScreen()) {
		}
		return true;
	}

	/** 
	 * Indicates whether modal external operations should be shown for the window. Always true.
	 */
	public static boolean isShowExternal(Window window) {
		if (isFullScreen(window)) {
		}
		return true;
	}

	/**
	 * Modifies the given window (frame or dialog) to the given position and size, keeping it inside the screen area
	 * and maximizing a frame that covers nearly the whole screen.
	 * @param window The window to move/resize.
	 * @param position The position of the window.
	 * @param size The resolution (dimension) of the window.
	 */
	public static void modifyWindow(Window window, Point position, Dimension size) {
		// make sure size is reasonable and its easy to move the app
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); 
		
		// make sure app fits in screen
		int x = position.x;
		int y = position.y;
		int width = size.width;
		int height = size.height;
		// Clamps the window to the top-left of the screen first, then shrinks it to fit, so a size
		// larger than the screen never pushes it off-screen.
		if (x < 0) { x = 0; };
		if (y < 0) { y = 0; };
		if ((x + width) > screenSize.width) { width = screenSize.width - x; };
		if ((y + height) > screenSize.height) { height = screenSize.height - y; };
		window.setLocation(new Point(x, y));
		window.setSize(width, height);
		
		// we set the "extended" state if we are very close to the maximum in vertical AND horizontal direction
		if ((width >= (screenSize.width - 40)) && (height >= (screenSize.height - 40)) && (window instanceof JFrame)) {
			((JFrame)window).setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
		
	}

	/**
	 * Modifies the containing window of the given component to fullscreen or windowed mode.
	 * @param component Any component within the window to change.
	 * @param full If set true, will switch to fullscreen (or keep fullscreen mode). If false, will enter window mode.
	 */
	public static void modifyScreen(Component component, boolean full) {
		ScreenUtility.modifyScreen(component, full, null);
	}
	
	/**
	 * Modifies the containing window of the given component to fullscreen or windowed mode.
	 * @param component Any component within the window to change.
	 * @param full If set true, will switch to fullscreen (or keep fullscreen mode). If false, will enter window mode.
	 * @param resolution The screen resolution to use for fullscreen mode (null to keep the current one). Only used when
	 * switching into fullscreen mode.
	 */
	public static void modifyScreen(Component component, boolean full, Dimension resolution) {
		ScreenUtility.modifyScreen(SwingUtilities.windowForComponent(component), full, resolution);
	}

	/**
	 * Modifies the given window (frame or dialog) to fullscreen or windowed mode.
	 * @param full If set true, will switch to fullscreen (or keep fullscreen resolution). If false, will enter window mode.
	 */
	public static void modifyScreen(Window window, boolean full) {
		modifyScreen(window, full, null);
	}
	
	/**
	 * Modifies the given window (frame or dialog) to fullscreen or windowed mode.
	 * @param full If set true, will switch to fullscreen (or keep fullscreen resolution). If false, will enter window mode.
	 * @param resolution The screen resolution to use for fullscreen mode (null to keep the current one). Only used when
	 * switching into fullscreen mode.
	 */
	public static void modifyScreen(Window window, boolean full, Dimension resolution) {
		// reset right away
		window.setVisible(false);
		window.dispose();
		
		// remove old resolution (if set)
		if (previousDisplayModes.containsKey(window)) {			
			// check old mode
			GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice device = environment.getDefaultScreenDevice();
			DisplayMode previousMode = previousDisplayModes.get(window);
			DisplayMode currentMode = device.getDisplayMode();
			// Only switches back when the mode differs; a failure is logged and the window still
			// leaves full screen.
			if (!currentMode.equals(previousMode)) {
				try {
					device.setDisplayMode(previousMode);
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, "Error restoring previous display mode: " + previousMode.getWidth() + "x" + previousMode.getHeight(), e);
				}
			}
			
			device.setFullScreenWindow(null);
			previousDisplayModes.remove(window);
		}
		
		// enter windowed mode?
		if (!full) {
			if (window instanceof JFrame) {
				JFrame frame = (JFrame)window;
				frame.setResizable(true);
				frame.setUndecorated(false);
			}
			
			logger.log(Level.INFO, "Window mode entered.");
		}
		else {
			// prepare window if it's a frame
			if (window instanceof JFrame) {
				JFrame frame = (JFrame)window;
				frame.setResizable(false);
				frame.setUndecorated(true);
			}
			
			// get environment
			GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice device = environment.getDefaultScreenDevice();
			DisplayMode currentMode = device.getDisplayMode();
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			
			// full screen supported -- see if we can switch resolutions
			boolean fullScreenSupported = (device.isFullScreenSupported() && (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0));  // the full screen API is only used on Windows
			if (fullScreenSupported) {
				// full screen mode supported
				try {
					// check for a lower supported resolution
					boolean changed = false;
					if (resolution != null) {
						// check if it's the current resolution already
						if ((currentMode.getWidth() != resolution.width) || (currentMode.getHeight() != resolution.height)) {
							// check different resolution that isn't the same as previous resolution
							DisplayMode[] modes = device.getDisplayModes();
							List<DisplayMode> modeCandidates = new ArrayList<DisplayMode>();
							for (int i = 0; i < modes.length; i++) {
								DisplayMode mode = modes[i];
								if ((mode.getWidth() == resolution.width) && (mode.getHeight() == resolution.height)) {
									modeCandidates.add(mode);
								}
							}
							
							// we found matching modes - any matches?
							if (modeCandidates.size() > 0) {
								// put full screen mode
								device.setFullScreenWindow(window);
								previousDisplayModes.put(window, currentMode);
								window.setLocation(0, 0);
								window.setSize(toolkit.getScreenSize().width, toolkit.getScreenSize().height);
								
								logger.log(Level.INFO, "Hardware accelerated full screen mode entered as requested.");
								
								// try the matching modes now, highest bit depth first
								for (int i = 32; i > 0; i -= 8) {
									for (int k = 0; k < modeCandidates.size(); k++) {
										if (!changed) {
											DisplayMode mode = modeCandidates.get(k);
											if ((mode.getBitDepth() == i) || (mode.getBitDepth() == DisplayMode.BIT_DEPTH_MULTI)) {
												try {
													logger.log(Level.INFO, "Changing screen resolution to: " + mode.getWidth() + "x" + mode.getHeight() + "x" + mode.getBitDepth());
											        device.setDisplayMode(mode);
											        window.setSize(toolkit.getScreenSize().width, toolkit.getScreenSize().height);
													changed = true;
												}
												catch (Exception e) {
													logger.log(Level.SEVERE, "Error changing screen resolution.", e);
												}
											}
										}
									}
								}
							}
						}
					}
	
					// Covers a null or current resolution, no matching mode, or every mode change
					// failing.
					if (!changed) {
						device.setFullScreenWindow(window);
						previousDisplayModes.put(window, currentMode);
						window.setLocation(0, 0);
						window.setSize(toolkit.getScreenSize().width, toolkit.getScreenSize().height);
						
						logger.log(Level.INFO, "Harware accelerated full screen mode entered without changing screen resolution.");
					}
				}
				catch (Exception e) {
					// seems to state YES but it really is NO - so next one
					logger.log(Level.SEVERE, "Cannot enter hardware accelerated full screen mode (although it says it's supported); regular full scren mode entered.");
					
					// Any failure undoes the exclusive state and drops the saved mode, leaving a
					// screen-sized ordinary window.
					device.setFullScreenWindow(null);
					previousDisplayModes.remove(window);
					window.setLocation(0, 0);
					window.setSize(toolkit.getScreenSize().width, toolkit.getScreenSize().height);
					
					logger.log(Level.INFO, "NON-hardware accelerated full screen mode entered.");
				}
			}
			else {
				// full screen mode NOT supported					
				window.setLocation(0, 0);
				window.setSize(toolkit.getScreenSize().width, toolkit.getScreenSize().height);
				
				// just a regular window
				logger.log(Level.INFO, "NON-hardware accelerated full screen mode entered.");
			}
		}
		
		// show it again (making it visible)
		window.setVisible(true);  		
	}

}
