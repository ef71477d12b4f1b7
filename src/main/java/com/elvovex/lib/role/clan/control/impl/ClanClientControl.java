package com.elvovex.lib.role.clan.control.impl;

import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.role.clan.control.ClanControl;

/**
 * Client side of the clans: it talks to the server through the given client.
 */
public class ClanClientControl implements ClanControl {

	/**
	 * Set only in the constructor; every clan request goes through this client.
	 */
	private IOClient client;

	public ClanClientControl(IOClient client) {
		this.client = client;
	}

}
