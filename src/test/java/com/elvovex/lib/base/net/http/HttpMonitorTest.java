package com.elvovex.lib.base.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvovex.lib.base.mail.Sender;
import com.elvovex.lib.base.net.http.impl.simple.SimpleHttpResource;

import java.net.ServerSocket;
import java.util.Properties;

import org.junit.Test;

import smtp.SmtpReceiver;

public class HttpMonitorTest {

	/**
	 * The monitor checks the pulse page each time it wakes (the test wakes it instead of waiting a
	 * minute); after four failed checks in a row it mails the admin through the SMTP stand-in and
	 * restarts. The restart must not reach this machine: the run names another system, whose
	 * command is not found here, so the monitor stops; outside address lookups go to a closed proxy.
	 */
	@Test
	public void mailsWhenThePageStaysDown() throws Exception {
		// A copy of the properties is kept so os.name and the proxy settings can be put back in
		// finally.
		Properties saved = (Properties) System.getProperties().clone();
		SmtpReceiver mail = new SmtpReceiver(0);
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		HttpServiceList services = new HttpServiceList();
		services.add(new HttpPulse("/monitor"));
		SimpleHttpResource server = new SimpleHttpResource("127.0.0.1", port, services);
		server.open();
		try {
			Class.forName("java.lang.ProcessImpl");  // set up for this system before the name changes
			System.setProperty("os.name", "Windows (test)");
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "1");
			HttpMonitor.startup("http://127.0.0.1:" + port + "/monitor", new Sender("127.0.0.1", mail.getPort(), "monitor@localhost", "Monitor", null, null), "admin@localhost");
			Thread monitor = null;
			// startup runs the monitor on another thread. That thread is found by its HttpMonitor
			// stack frames, and the loop spins until it appears.
			while (monitor == null) {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					for (StackTraceElement element : thread.getStackTrace()) {
						if (element.getClassName().equals(HttpMonitor.class.getName())) {
							monitor = thread;
						}
					}
				}
			}
			// The first check succeeds while the page is up, so the failure count starts at zero.
			wake(monitor);  // page up
			server.close();
			wake(monitor);
			wake(monitor);
			wake(monitor);
			// Three failures in a row are not yet enough for a mail.
			assertTrue(mail.getMails().isEmpty());
			wake(monitor);  // fourth failure in a row
			// After the fourth failure the monitor mails and tries to restart. The restart command
			// is not found here, so the thread ends; the join is bounded so a hung monitor cannot
			// stall the test.
			monitor.join(20000);
			assertFalse(monitor.isAlive());
			assertEquals(1, mail.getMails().size());
			assertTrue(mail.getMails().get(0).contains("Server Failure"));
			assertTrue(mail.getMails().get(0).contains("admin@localhost"));
		} finally {
			System.setProperties(saved);
			mail.close();
		}
	}

	/** Interrupts the monitor's sleep, then waits until its check is over. */
	private static void wake(Thread monitor) throws InterruptedException {
		asleep(monitor);
		monitor.interrupt();
		// The pause lets the woken thread leave TIMED_WAITING. Without it, asleep could return
		// before the check even began.
		Thread.sleep(50);
		asleep(monitor);
	}

	private static void asleep(Thread monitor) throws InterruptedException {
		// The loop also stops once the thread has died, otherwise it would spin forever after the
		// monitor ends.
		while (monitor.isAlive() && (monitor.getState() != Thread.State.TIMED_WAITING)) {
			Thread.sleep(10);
		}
	}

}
