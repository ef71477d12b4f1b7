package com.elvovex.lib.base.net.disc;

import static org.junit.Assert.assertEquals;

import java.net.DatagramSocket;

import org.junit.Test;

import stun.StunResponder;

public class STUNLookupTest {

	/** The setting points the lookup at the responder on this machine, which sees the local port. */
	@Test
	public void lookupReportsTheAddressTheServerSees() throws Exception {
		DatagramSocket responder = StunResponder.start(0);
		int localPort;
		// A free port is found by binding 0 and closing again, so the lookup can bind that port
		// itself.
		try (DatagramSocket free = new DatagramSocket(0)) {
			localPort = free.getLocalPort();
		}
		// The one-argument lookup takes its server from this property. It is cleared in finally so
		// later lookups do not use the local responder.
		System.setProperty("stun.server", "127.0.0.1:" + responder.getLocalPort());
		try {
			STUNResult result = STUNLookup.performSTUNLookup(localPort);
			assertEquals("127.0.0.1", result.getPublicIP());
			assertEquals(localPort, result.getPublicPort());
		} finally {
			System.clearProperty("stun.server");
			responder.close();
		}
	}

	/** A server that does not answer fails the lookup. */
	@Test(expected = STUNException.class)
	public void silentServerFails() throws Exception {
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		// Nothing listens on the port just closed, so no answer ever comes back.
		STUNLookup.performSTUNLookup(new String[] { "127.0.0.1:" + port }, 0);
	}

}
