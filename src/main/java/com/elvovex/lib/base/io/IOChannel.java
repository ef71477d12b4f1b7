package com.elvovex.lib.base.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * A channel to a server: a request is written to its output, which is closed, and the reply is
 * then read from its input.
 */
public interface IOChannel extends Closeable {

	Output getOutput() throws IOException;

	/**
	 * Called after the request is written; it reads the reply to that request.
	 */
	Input getInput() throws IOException;

	void close() throws IOException;

}
