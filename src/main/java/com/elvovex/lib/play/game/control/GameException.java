package com.elvovex.lib.play.game.control;

/**
 * A game operation failed for a reason of the game (not of I/O).
 */
@SuppressWarnings("serial")
public class GameException extends Exception {

	public GameException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message is the cause's toString.
	 */
	public GameException(Throwable cause) {
		super(cause);
	}

}
