package com.elvovex.lib.base.net.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The page that tells a {@link HttpMonitor} the server is alive: it answers with {@link #RESPONSE}.
 */
public class HttpPulse implements HttpService {

	/** The reply that marks a running server. */
	public static final String RESPONSE = "PULSE OK";

	private String context;

	public HttpPulse(String context) {
		this.context = context;
	}

	//javadoc is inherited
	public void handle(HttpRequest request, HttpResponse response) throws HttpException {
		try {
			OutputStream out = response.getOutputStream();
			// Encoded as UTF-8 to match the charset that contentType() announces.
			out.write(RESPONSE.getBytes("UTF-8"));
			// Closing ends the body; SimpleHttpResource closes the response again afterwards.
			out.close();
		} catch (IOException e) {
			// Only the message is passed on; the IOException itself and its stack trace are
			// dropped.
			throw new HttpException(e.getMessage());
		}
	}

	//javadoc is inherited
	public String context() {
		return context;
	}

	//javadoc is inherited
	public String contentType() {
		return "text/plain; charset=utf-8";
	}

}
