package com.elvovex.lib.base.gui.swing.listener;

/**
 * Notified when a link is clicked.
 */
public interface LinkListener {

	/**
	 * A link was clicked.
	 * @param link the link's address (e.g. "user://name" or "http://...").
	 */
	public void handleLink(String link);

}
