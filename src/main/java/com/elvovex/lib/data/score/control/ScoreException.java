package com.elvovex.lib.data.score.control;

/**
 * Thrown when a rating or ranking cannot be changed.
 */
public class ScoreException extends Exception {

	public ScoreException(String message) {
		super(message);
	}

	/**
	 * Wraps a cause; the message then defaults to the cause's toString, as Exception does.
	 */
	public ScoreException(Throwable cause) {
		super(cause);
	}

}
