/*
 * Checks NetUtility.getExternalIP against a local HTTP service that answers with the caller's IP,
 * the v parameter and the request URI on one line, and checks isPrivateIP on addresses inside and
 * just outside the private and loopback ranges.
 */
package com.elvovex.lib.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvovex.lib.base.net.http.HttpException;
import com.elvovex.lib.base.net.http.HttpRequest;
import com.elvovex.lib.base.net.http.HttpResponse;
import com.elvovex.lib.base.net.http.HttpService;
import com.elvovex.lib.base.net.http.HttpServiceList;
import com.elvovex.lib.base.net.http.impl.simple.SimpleHttpResource;

import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Test;

public class NetUtilityTest {

	/** An address page on this machine (served through SimpleHttpRequest) tells the caller's IP and the query it got. */
	@Test
	public void externalIPComesFromTheAddressPage() throws IOException {
		HttpServiceList services = new HttpServiceList();
		services.add(new HttpService() {
			public void handle(HttpRequest request, HttpResponse response) throws HttpException {
				try {
					PrintStream out = new PrintStream(response.getOutputStream(), true, "UTF-8");
					// println ends the line with a line break that the expected result below does
					// not have.
					out.println(request.getClientIP() + " " + request.getParameters().get("v") + " " + request.getRequestURI());
					out.close();
				} catch (IOException e) {
					throw new HttpException(e.getMessage());
				}
			}

			public String context() {
				return "/ip";
			}

			public String contentType() {
				return "text/plain";
			}
		});
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			// Port 0 picks a free port, which is released before the server binds it.
			port = socket.getLocalPort();
		}
		SimpleHttpResource server = new SimpleHttpResource("127.0.0.1", port, services);
		server.open();
		try {
			assertEquals("127.0.0.1 4 /ip?v=4", NetUtility.getExternalIP("http://127.0.0.1:" + port + "/ip?v=4"));
			// No service handles /none, so the lookup returns null rather than throwing.
			assertNull(NetUtility.getExternalIP("http://127.0.0.1:" + port + "/none"));
		} finally {
			server.close();
		}
	}

	@Test
	public void privateIPs() {
		assertTrue(NetUtility.isPrivateIP("10.1.2.3"));
		assertTrue(NetUtility.isPrivateIP("172.31.0.1"));
		assertTrue(NetUtility.isPrivateIP("192.168.1.1"));
		// Loopback counts as private here.
		assertTrue(NetUtility.isPrivateIP("127.0.0.1"));
		assertFalse(NetUtility.isPrivateIP("172.32.0.1"));
		assertFalse(NetUtility.isPrivateIP("8.8.8.8"));
	}

}
