package com.elvovex.lib.disp.record.control;

import java.io.IOException;

/**
 * Server side access to the records (log entries) of the server.
 */
public interface RecordAdapter {

	/**
	 * Records an error that the given source met.
	 */
	void recordError(String source, String message) throws IOException;

}
