package com.elvovex.lib.base.net.http;

/**
 * A service that answers the HTTP requests sent to its context.
 */
public interface HttpService {

	/**
	 * Handles a request and writes the reply.
	 * @param request the request.
	 * @param response the reply.
	 * @throws HttpException if the request cannot be handled.
	 */
	void handle(HttpRequest request, HttpResponse response) throws HttpException;

	/**
	 * The context path that this service answers (e.g. "/monitor").
	 */
	String context();

	/**
	 * The content type of the replies.
	 */
	String contentType();

}
