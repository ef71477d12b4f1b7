/*
 * Serves HTTP on the Simple framework. open binds a socket connection that calls handle for each
 * request. handle passes the request to the first service in the list whose context is a prefix of
 * the path, wrapping the Simple request with the shared address and port, and the response in a
 * HttpResponse. Paths that match no service get 404, and service or IO failures are logged and
 * answered with 500.
 */
package com.elvovex.lib.base.net.http.impl.simple;

import com.elvovex.lib.base.net.http.HttpException;
import com.elvovex.lib.base.net.http.HttpResponse;
import com.elvovex.lib.base.net.http.HttpService;
import com.elvovex.lib.base.net.http.HttpServiceList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.core.Container;
import org.simpleframework.transport.connect.Connection;
import org.simpleframework.transport.connect.SocketConnection;

/**
 * A HTTP server on the Simple framework that hands each request to the {@link HttpService} whose
 * context starts its path.
 */
public class SimpleHttpResource implements Container {

	private static Logger logger = Logger.getLogger("com.elvovex.lib");

	/**
	 * The address and port the server listens on.
	 */
	static class Server {
		String address;
		int port;
	}

	/**
	 * Handed to each SimpleHttpRequest so services can read the server's address and port.
	 */
	private Server server = new Server();
	private HttpServiceList services;
	private Connection connection;

	public SimpleHttpResource(String address, int port, HttpServiceList services) {
		this.server.address = address;
		this.server.port = port;
		this.services = services;
	}

	/**
	 * Starts listening.
	 */
	public void open() throws IOException {
		// The connection is only set here, so close must follow open.
		connection = new SocketConnection(this);
		connection.connect(new InetSocketAddress(server.address, server.port));
	}

	/**
	 * Stops listening.
	 */
	public void close() throws IOException {
		connection.close();
	}

	//javadoc is inherited
	public void handle(Request request, final Response response) {
		try {
			String path = request.getPath().getPath();
			// The first matching context wins, so list order matters: for the path
			// "/monitor/pulse", a service at "/" listed before one at "/monitor" takes the
			// request.
			for (int i = 0; i < services.size(); i++) {
				HttpService service = services.get(i);
				if (path.startsWith(service.context())) {
					// Set before the service writes, since headers go out ahead of the body.
					response.set("Content-Type", service.contentType());
					service.handle(new SimpleHttpRequest(request, server), new HttpResponse() {
						public OutputStream getOutputStream() throws IOException {
							return response.getOutputStream();
						}
					});
					// Closing the response commits it; the return stops later services from also
					// matching.
					response.close();
					return;
				}
			}
			response.setCode(404);
			response.close();
		} catch (HttpException e) {
			logger.log(Level.WARNING, "HTTP service error.", e);
			close(response, 500);
		} catch (IOException e) {
			logger.log(Level.WARNING, "HTTP error.", e);
			close(response, 500);
		}
	}

	/**
	 * Used on the error paths; an IOException here is dropped because the client may already be
	 * gone.
	 */
	private void close(Response response, int code) {
		try {
			response.setCode(code);
			response.close();
		} catch (IOException e) {
			// connection is gone
		}
	}

}
