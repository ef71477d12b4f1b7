/*
 * STAND-IN for an outside mail (SMTP) server, for runs and tests on this machine: a tiny SMTP
 * receiver that accepts every mail (no authentication, no relaying) and keeps each mail's raw
 * text. Run: java smtp.SmtpReceiver [port] (default 1025, clear of the TCP port 2525 that
 * STUNLookup binds) prints each mail it receives; point the Sender of Mailer at 127.0.0.1 and
 * that port.
 */
package smtp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SmtpReceiver implements Runnable {

	private ServerSocket server;
	private List<String> mails = new ArrayList<String>();

	/** Listens on the given port of this machine (0 for any free port). */
	public SmtpReceiver(int port) throws IOException {
		server = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, "smtp-receiver");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The raw text (headers and body) of each mail received so far. */
	public synchronized List<String> getMails() {
		return new ArrayList<String>(mails);
	}

	public void close() throws IOException {
		server.close();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				receive(socket);
			} catch (IOException e) {
				// connection ended or server closed
			}
		}
	}

	/** Talks SMTP with one client. */
	private void receive(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		out.print("220 localhost SMTP stand-in\r\n");
		out.flush();
		String line;
		while ((line = in.readLine()) != null) {
			String command = line.toUpperCase();
			// Commands are taken in any order, so DATA is accepted with no MAIL or RCPT before it,
			// while a standard SMTP server answers 503 to commands out of sequence.
			if (command.startsWith("DATA")) {
				out.print("354 End data with <CR><LF>.<CR><LF>\r\n");
				out.flush();
				StringBuilder mail = new StringBuilder();
				while (((line = in.readLine()) != null) && !line.equals(".")) {
					mail.append(line.startsWith("..") ? line.substring(1) : line).append('\n');
				}
				synchronized (this) {
					mails.add(mail.toString());
				}
				System.out.println(mail);
				out.print("250 OK\r\n");
			} else if (command.startsWith("QUIT")) {
				out.print("221 Bye\r\n");
				out.flush();
				return;
			} else if (command.startsWith("HELO") || command.startsWith("EHLO") || command.startsWith("MAIL") || command.startsWith("RCPT")
					|| command.startsWith("RSET") || command.startsWith("NOOP")) {
				out.print("250 OK\r\n");
			} else {
				out.print("502 Command not implemented\r\n");
			}
			out.flush();
		}
	}

	public static void main(String[] args) throws Exception {
		SmtpReceiver receiver = new SmtpReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 1025);
		System.out.println("SMTP stand-in listening on 127.0.0.1:" + receiver.getPort());
		Thread.currentThread().join();
	}

}
