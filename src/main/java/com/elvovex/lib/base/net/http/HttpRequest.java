package com.elvovex.lib.base.net.http;

import com.elvovex.lib.base.type.map.StringMap;

import java.io.IOException;
import java.io.InputStream;

/**
 * A HTTP request as handed to a {@link HttpService}.
 */
public interface HttpRequest {

	/**
	 * The body of the request.
	 */
	InputStream getInputStream() throws IOException;

	/**
	 * The address of the server the request arrived on.
	 */
	String getServerAddress();

	/**
	 * The port of the server the request arrived on.
	 */
	int getServerPort();

	/**
	 * The requested address (path and query).
	 */
	String getRequestURI();

	/**
	 * The IP address of the client.
	 */
	String getClientIP();

	/**
	 * The query and form parameters (null if they cannot be read).
	 */
	StringMap getParameters();

}
