package com.elvovex.lib.play.game.control.impl.turn.impl;

import com.elvovex.lib.play.game.control.impl.turn.TurnControl;
import com.elvovex.lib.play.game.model.Game;

import java.io.IOException;

/**
 * A turn control whose games are explored locally; it can save a game where it keeps it.
 */
public abstract class TurnExplorerControl implements TurnControl {

	/**
	 * Saves the game (its world and changes) where this control keeps it.
	 */
	public abstract void save(Game game) throws IOException;

}
