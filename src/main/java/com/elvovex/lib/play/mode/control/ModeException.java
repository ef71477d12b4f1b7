package com.elvovex.lib.play.mode.control;

/**
 * A request to a mode was refused; the message tells the user why.
 */
public class ModeException extends Exception {

	public ModeException(String message) {
		super(message);
	}

	/**
	 * Takes the cause's message, so the user sees why the game handler refused.
	 */
	public ModeException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
