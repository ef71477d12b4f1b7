package com.elvovex.lib.base.net.disc;

/**
 * Thrown when a STUN lookup fails.
 */
public class STUNException extends Exception {

	/**
	 * Keeps only a message, for failures with no underlying exception.
	 */
	public STUNException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying exception as the cause.
	 */
	public STUNException(Throwable cause) {
		super(cause);
	}

}
