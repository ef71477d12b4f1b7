package com.elvovex.lib.data.honor.control;

/**
 * Thrown when an award or reward cannot be changed.
 */
public class HonorException extends Exception {

	public HonorException(String message) {
		super(message);
	}

	/**
	 * Wraps a cause; the message then defaults to the cause's toString, as Exception does.
	 */
	public HonorException(Throwable cause) {
		super(cause);
	}

}
