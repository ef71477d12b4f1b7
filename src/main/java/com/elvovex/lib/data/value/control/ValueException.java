package com.elvovex.lib.data.value.control;

/**
 * Thrown when a quality or merit cannot be changed.
 */
public class ValueException extends Exception {

	public ValueException(String message) {
		super(message);
	}

	/**
	 * Wraps a cause; the message then defaults to the cause's toString, as Exception does.
	 */
	public ValueException(Throwable cause) {
		super(cause);
	}

}
