package com.elvovex.lib.comm.wall.control;

/**
 * Thrown when a wall message cannot be posted or removed.
 */
public class WallException extends Exception {

	public WallException(String message) {
		super(message);
	}

	/**
	 * Wraps a lower level failure as its cause.
	 */
	public WallException(Throwable cause) {
		super(cause);
	}

}
