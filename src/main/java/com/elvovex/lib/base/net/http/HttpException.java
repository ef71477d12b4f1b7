package com.elvovex.lib.base.net.http;

/**
 * Thrown when a {@link HttpService} cannot handle a request.
 */
public class HttpException extends Exception {

	/**
	 * The message may be null when it is taken from an exception that has none.
	 */
	public HttpException(String message) {
		super(message);
	}

}
