package com.elvovex.lib.play.mode.control;

/**
 * Keeps the games of a mode going in the background until closed.
 */
public interface ModeUpdater {

	/**
	 * Stops the background updating of the mode's games.
	 */
	void close();
}
