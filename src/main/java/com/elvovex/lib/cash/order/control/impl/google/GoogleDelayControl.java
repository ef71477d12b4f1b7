package com.elvovex.lib.cash.order.control.impl.google;

import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * Wraps a Google control, delaying each call (for testing under network lag).
 */
public class GoogleDelayControl implements GoogleControl {

	/** The delay in milliseconds. */
	private static final long DELAY = 500;

	private GoogleControl control;

	public GoogleDelayControl(GoogleControl control) {
		this.control = control;
	}

	@Override
	public void handle(Logon logon, GoogleOrder googleOrder) throws GoogleException, IOException {
		try {
			Thread.sleep(DELAY);
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag and skips the rest of the delay, so the call still goes
			// through.
			Thread.currentThread().interrupt();
		}
		control.handle(logon, googleOrder);
	}

}
