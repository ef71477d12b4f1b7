package com.elvovex.lib.base.gui.swing;

import com.elvovex.lib.text.translate.Translator;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A simple display pair for screen modes.
 */
@SuppressWarnings("serial")
public class ScreenModePanel extends JPanel {
	
	private transient List<ScreenModeListener> listeners = new ArrayList<ScreenModeListener>();
	private Dimension[] resolutions;

	private JComboBox resolutionDropdown;
	private JButton resolutionButton;
	
	/**
	 * Creates the dropdown button.
	 * @param resolutions The resolutions as a hint.
	 */
	public ScreenModePanel(Dimension[] resolutions) {
		this(resolutions, false);
	}

	public ScreenModePanel(Dimension[] resolutions, boolean showKeep) {
		this.resolutions = resolutions;
		
		// general layout
		setOpaque(false);
		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		String label = Translator.getString("label.FullScreen[i18n]：全屏") + " - ";
		
		// resolution setting
		String[] resolutionNames = new String[resolutions.length + 3];
		// The list is fixed as blank, windowed, unchanged full screen, then one entry per
		// resolution; isFull and getResolution depend on these offsets.
		resolutionNames[0] = "";
		resolutionNames[1] = Translator.getString("label.Windowed[i18n]：窗口化");
		resolutionNames[2] = label + Translator.getString("label.Unchanged[i18n]：不变");
		for (int i = 0; i < resolutions.length; i++) {
			Dimension resolution = resolutions[i];
			resolutionNames[i + 3] = label + resolution.width + "x" + resolution.height;
		}
		
		// add fullscreen dropdown
		resolutionDropdown = new JComboBox(resolutionNames);
		resolutionDropdown.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				// trigger listeners on ITEM SELECTED!!!
				if (event.getStateChange() == ItemEvent.SELECTED) {
					// Index 0 is the blank entry and never switches modes, so the initial state
					// triggers nothing.
					if (resolutionDropdown.getSelectedIndex() > 0) {
						// allow keeping the new selection
						if (resolutionButton != null) {
							resolutionButton.setEnabled(true);
						}
						
						// listener notify
						boolean full = isFull();
						Dimension resolution = getResolution();
						// The screen is switched before listeners hear about it, so they see the
						// new mode.
						ScreenUtility.modifyScreen(ScreenModePanel.this, full, resolution);
						
						if (full) {
							for (int i = 0; i < listeners.size(); i++) {
								// Resolution is null for the "unchanged" entry.
								listeners.get(i).handleFullScreen(resolution);
							}
						}
						else {
							for (int i = 0; i < listeners.size(); i++) {
								listeners.get(i).handleWindowed();
							}
						}
					}
				}
			}
		});
		add(resolutionDropdown);
		
		// add "keep" button (optional)
		if (showKeep) {
			// The button stays disabled until a new mode is chosen and is disabled again after
			// keeping, so each choice is kept at most once.
			resolutionButton = new JButton(Translator.getString("action.Keep[i18n]: Keep"));
			resolutionButton.setToolTipText(Translator.getString("text.KeepInfo[i18n]：下次运行应用程序时也保留所选的屏幕分辨率。"));
			resolutionButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// full or windowed?
					if (isFull()) {
						Dimension resolution = getResolution();
						for (int i = 0; i < listeners.size(); i++) {
							listeners.get(i).handleKeepFullScreen(resolution);
						}
					}
					else {
						for (int i = 0; i < listeners.size(); i++) {
							listeners.get(i).handleKeepWindowed();
						}
					}
					
					// now disable again
					resolutionButton.setEnabled(false);
				}
			});
			add(resolutionButton);
			resolutionButton.setEnabled(false);
		}
	}
	
	public ScreenModePanel() {
		// No minimum size, so every resolution the device reports is listed; on non-Windows
		// systems that list is empty.
		this(ScreenUtility.getResolutions(new Dimension()), false);
	}
	
	private boolean isFull() {
		// Index 2 ("unchanged") also counts as full screen.
		return resolutionDropdown.getSelectedIndex() >= 2;  // first 2 items are blank and "windowed"
	}
	
	private Dimension getResolution() {
		int index = resolutionDropdown.getSelectedIndex();
		return index <= 2 ? null : resolutions[index - 3];  // adjust for 3 items (blank, windowed, unchanged)
	}
	
	public void addScreenModeListener(ScreenModeListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeScreenModeListener(ScreenModeListener listener) {
		this.listeners.remove(listener);
	}
	
	/**
	 * A simple listener notified whenever the screen mode changes or the selected mode is to be kept.
	 */
	public interface ScreenModeListener {
		
		/**
		 * Made window full screen using the given resolution (null if the resolution is unchanged).
		 */
		public void handleFullScreen(Dimension resolution);
		
		/**
		 * Made window windowed mode.
		 */
		public void handleWindowed();
		
		/**
		 * Saves to preferences the way that full screen was set.
		 */
		public void handleKeepFullScreen(Dimension resolution);
		
		/**
		 * Saves to preferences the way that window mode was set.
		 */
		public void handleKeepWindowed();
		
	}

}
