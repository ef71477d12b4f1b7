package com.elvovex.lib.base.io;

import java.io.Closeable;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers for input and output.
 */
public final class IOUtil {

	private static Logger logger = Logger.getLogger("com.elvovex.lib");

	private IOUtil() {
		// no instantiation
	}

	/**
	 * Closes the resource if it is not null; a failure to close is logged, not thrown.
	 */
	public static void closeResource(Closeable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (IOException e) {
				logger.log(Level.WARNING, "Closing problem.", e);
			}
		}
	}

	/**
	 * Starts a request on the channel: its output, with the method code written first.
	 */
	public static Output request(IOChannel io, int method) throws IOException {
		Output output = io.getOutput();
		// Only the low eight bits are written: a method of 257 goes out as 1.
		output.writeByte((byte)method);
		return output;
	}

	/**
	 * Sends the request and returns the reply's input, after its success flag; a failure's message
	 * is thrown.
	 */
	public static Input reply(IOChannel io, Output output) throws IOException {
		// Closing the output ends the request, and the input is asked for only after that.
		output.close();
		Input input = io.getInput();
		// Every reply starts with a success flag; on false the next value is the error text.
		if (!input.readBool()) {
			throw new IOException(input.readString());
		}
		return input;
	}

	/**
	 * Closes each resource as {@link #closeResource(Closeable)} does.
	 */
	public static void closeResources(Closeable... resources) {
		for (Closeable resource : resources) {
			closeResource(resource);
		}
	}

}
