package com.elvovex.lib.cash.order.control.impl.google;

import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * Control for orders paid through Google Play.
 */
public interface GoogleControl {

	/**
	 * Records the Google order for the signed in user, who must be its buyer.
	 */
	void handle(Logon logon, GoogleOrder googleOrder) throws GoogleException, IOException;

}
