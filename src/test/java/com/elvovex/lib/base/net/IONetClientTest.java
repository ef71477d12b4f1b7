/*
 * Starts a local HTTP server whose one service reads a string and an int from the request body and
 * replies with the two joined plus the caller's IP. It then checks that an IONetClient channel
 * sends its output as the request and reads the reply as its input, and that a path with no
 * service fails.
 */
package com.elvovex.lib.base.net;

import static org.junit.Assert.assertEquals;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.io.impl.StreamInput;
import com.elvovex.lib.base.io.impl.StreamOutput;
import com.elvovex.lib.base.net.http.HttpException;
import com.elvovex.lib.base.net.http.HttpRequest;
import com.elvovex.lib.base.net.http.HttpResponse;
import com.elvovex.lib.base.net.http.HttpService;
import com.elvovex.lib.base.net.http.HttpServiceList;
import com.elvovex.lib.base.net.http.impl.java.JavaHttpClient;
import com.elvovex.lib.base.net.http.impl.simple.SimpleHttpResource;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IONetClientTest {

	private SimpleHttpResource server;
	private String url;

	/** A server whose chat service answers a name and a number with both joined, and the caller's IP. */
	@Before
	public void startServer() throws IOException {
		HttpServiceList services = new HttpServiceList();
		services.add(new HttpService() {
			public void handle(HttpRequest request, HttpResponse response) throws HttpException {
				try {
					Input input = new StreamInput(request.getInputStream());
					// The int is appended as text, so turn and 7 give turn7.
					String text = input.readString() + input.readInt();
					Output output = new StreamOutput(response.getOutputStream());
					output.writeString(text);
					output.writeString(request.getClientIP());
					output.close();
				} catch (IOException e) {
					// Read and write failures become HttpException, the only checked exception
					// that handle declares.
					throw new HttpException(e.getMessage());
				}
			}

			public String context() {
				return "/universe1/con/chat";
			}

			public String contentType() {
				return "application/octet-stream";
			}
		});
		int port;
		// Binding port 0 picks a free port; the socket is closed at once so that the server can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new SimpleHttpResource("127.0.0.1", port, services);
		server.open();
		// Tests add the service name to this base, so chat reaches the service's context and mail
		// reaches none.
		url = "http://127.0.0.1:" + port + "/universe1/con/";
	}

	@After
	public void stopServer() throws IOException {
		server.close();
	}

	@Test
	public void channelPostsOutputAndReadsReply() throws IOException {
		IOChannel channel = new IONetClient(new JavaHttpClient(url + "chat", "application/octet-stream")).open();
		Output output = channel.getOutput();
		output.writeString("turn");
		output.writeInt(7);
		// Closing the output before asking for the input writes the whole request first.
		output.close();
		Input input = channel.getInput();
		assertEquals("turn7", input.readString());
		assertEquals("127.0.0.1", input.readString());
		channel.close();
	}

	@Test(expected = IOException.class)
	public void unknownServiceFails() throws IOException {
		IOChannel channel = new IONetClient(new JavaHttpClient(url + "mail", "application/octet-stream")).open();
		channel.getOutput().writeString("x");
		channel.getInput();
	}

}
