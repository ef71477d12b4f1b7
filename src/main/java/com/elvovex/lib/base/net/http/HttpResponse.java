package com.elvovex.lib.base.net.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The reply to a HTTP request as handed to a {@link HttpService}.
 */
public interface HttpResponse {

	/**
	 * The body of the reply.
	 */
	OutputStream getOutputStream() throws IOException;

}
