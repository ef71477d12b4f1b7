/*
 * STAND-IN for PayPal's instant payment notification (IPN) service, run on this machine (PayPal
 * itself cannot be reached). It is not PayPal's code. notify(...) issues a notification for a
 * payment (adding a fresh txn_id and verify_sign) and remembers it; the check at url() answers a
 * "cmd=_notify-validate&..." post with VERIFIED when the posted fields are exactly those of a
 * notification it issued, else INVALID. PayPalHttpService is pointed at it by the setting
 * paypal.verify.url.
 */
package paypal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PayPalVerifier {

	private final HttpServer server;
	private final List<Map<String, String>> issued = new ArrayList<Map<String, String>>();
	private final SecureRandom random = new SecureRandom();

	/** Starts the check on 127.0.0.1 at a free port. */
	public PayPalVerifier() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cgi-bin/webscr", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			byte[] answer = verify(body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	/** The URL of the check. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/webscr";
	}

	/** Issues a notification of the payment; returns its fields as PayPal sends them. */
	public synchronized Map<String, String> notify(Map<String, String> payment) {
		Map<String, String> notification = new LinkedHashMap<String, String>(payment);
		notification.put("txn_id", Long.toHexString(random.nextLong()).toUpperCase());
		notification.put("verify_sign", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
		issued.add(notification);
		return new LinkedHashMap<String, String>(notification);
	}

	private synchronized String verify(String body) {
		String prefix = "cmd=_notify-validate";
		if (!body.startsWith(prefix)) {
			return "INVALID";
		}
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.substring(prefix.length()).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int split = pair.indexOf('=');
			if (split < 0) {
				return "INVALID";
			}
			fields.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
		}
		// Map equality ignores order, so any order of the fields verifies, unlike PayPal, which
		// wants them in the order it sent them.
		return issued.contains(fields) ? "VERIFIED" : "INVALID";
	}

	public void stop() {
		server.stop(0);
	}

}
