package com.elvovex.lib.cash.order.control.impl.google;

import com.elvovex.lib.role.user.control.UserManager;

import java.io.IOException;

/**
 * Client side manager for Google orders, acting for the user signed in at the user manager.
 */
public class GoogleManager {

	private GoogleControl control;
	private UserManager userManager;

	public GoogleManager(GoogleControl control, UserManager userManager) {
		this.control = control;
		this.userManager = userManager;
	}

	/**
	 * Hands the Google order to the server for the signed in user.
	 */
	public void handle(GoogleOrder googleOrder) throws GoogleException, IOException {
		// Uses the logon of whoever is signed in at the time of the call.
		control.handle(userManager.getLogon(), googleOrder);
	}

}
