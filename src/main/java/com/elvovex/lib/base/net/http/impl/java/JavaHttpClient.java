package com.elvovex.lib.base.net.http.impl.java;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * A HTTP client on the Java platform's URL connection: each request posts a body to the URL and
 * returns the reply's body. Cookies the server sets are sent back with the following requests.
 */
public class JavaHttpClient {

	private String url;
	private String contentType;
	private int timeout;
	private boolean streaming;
	private int throttle;
	private CookieList cookies = new CookieList();

	public JavaHttpClient(String url, String contentType) {
		// Defaults to a 30 second timeout, a buffered body and no upload limit.
		this(url, contentType, 30000, false, 0);
	}

	/**
	 * @param url the address requests are posted to.
	 * @param contentType the content type of the request bodies.
	 * @param timeout the connect and read timeout in milliseconds.
	 * @param streaming true to stream the body to the server instead of buffering it first.
	 * @param throttle the upload limit in bytes per second (0 for none).
	 */
	public JavaHttpClient(String url, String contentType, int timeout, boolean streaming, int throttle) {
		this.url = url;
		this.contentType = contentType;
		this.timeout = timeout;
		this.streaming = streaming;
		this.throttle = throttle;
	}

	/**
	 * Posts the data and returns the reply.
	 * @param data the request body.
	 * @return the reply body.
	 * @throws IOException if the server cannot be reached or answers with an error.
	 */
	public byte[] post(byte[] data) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			if (streaming) {
				// Sends the body as it is written instead of buffering it, so exactly data.length
				// bytes must be written.
				connection.setFixedLengthStreamingMode(data.length);
			}
			// Locked so that concurrent posts never read the list while keepCookies changes it.
			synchronized (cookies) {
				StringBuilder header = new StringBuilder();
				for (int i = 0; i < cookies.size(); i++) {
					// Builds "a=1; b=2" from the kept cookies, in the order they were added.
					header.append(i > 0 ? "; " : "").append(cookies.get(i).getName()).append('=').append(cookies.get(i).getValue());
				}
				if (header.length() > 0) {
					connection.setRequestProperty("Cookie", header.toString());
				}
			}

			// send (at most throttle bytes a second)
			OutputStream out = connection.getOutputStream();
			// Without a throttle the whole body goes out in one step. The step is at least 1, so
			// the offset always advances.
			int step = (throttle > 0) ? throttle : Math.max(data.length, 1);
			for (int offset = 0; offset < data.length; offset += step) {
				long start = System.currentTimeMillis();
				out.write(data, offset, Math.min(step, data.length - offset));
				out.flush();
				// Sleeps out the rest of the second. For example, a 5000 byte body at throttle
				// 2000 goes out in chunks of 2000, 2000 and 1000 bytes, about a second apart, with
				// no sleep after the last chunk.
				long wait = 1000 - (System.currentTimeMillis() - start);
				if ((throttle > 0) && (offset + step < data.length) && (wait > 0)) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						// An interrupt ends the upload as an I/O failure.
						throw new IOException("Upload interrupted.");
					}
				}
			}
			out.close();

			// receive
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP error " + connection.getResponseCode() + " from " + url);
			}
			// Cookies are kept only from replies with status 200.
			keepCookies(connection.getHeaderFields().get("Set-Cookie"));
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) >= 0) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toByteArray();
		} finally {
			// Runs on every path, errors included.
			connection.disconnect();
		}
	}

	/**
	 * Keeps only the name=value part before the first ';', so attributes are dropped. A header
	 * with no '=', or with '=' first, is skipped. A kept cookie replaces any cookie of the same
	 * name and moves to the end.
	 */
	private void keepCookies(List<String> headers) {
		if (headers != null) {
			synchronized (cookies) {
				for (String header : headers) {
					String pair = header.split(";", 2)[0];
					int index = pair.indexOf('=');
					if (index > 0) {
						String name = pair.substring(0, index).trim();
						for (int i = cookies.size() - 1; i >= 0; i--) {
							if (cookies.get(i).getName().equals(name)) {
								cookies.remove(i);
							}
						}
						cookies.add(new Cookie(name, pair.substring(index + 1).trim()));
					}
				}
			}
		}
	}

}
