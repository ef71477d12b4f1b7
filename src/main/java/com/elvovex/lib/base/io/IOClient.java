package com.elvovex.lib.base.io;

import java.io.IOException;

/**
 * A client that opens a new channel for each request.
 */
public interface IOClient {

	/**
	 * Each call gives a fresh channel for one request, which the caller closes.
	 */
	IOChannel open() throws IOException;

}
