package com.elvovex.lib.data.event.control;

/**
 * Thrown when an event statistic cannot be changed.
 */
public class EventException extends Exception {

	public EventException(String message) {
		super(message);
	}

	/**
	 * Wraps a cause; the message then defaults to the cause's toString, as Exception does.
	 */
	public EventException(Throwable cause) {
		super(cause);
	}

}
