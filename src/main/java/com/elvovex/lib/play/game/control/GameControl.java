package com.elvovex.lib.play.game.control;

import com.elvovex.lib.play.game.model.turn.TurnCoder;

/**
 * Access to the games of one kind; its coder writes and reads their worlds, options, changes and
 * entries.
 */
public interface GameControl {

	/**
	 * The same coder both sides use for worlds, options, changes and entries.
	 */
	public TurnCoder getCoder();

}
