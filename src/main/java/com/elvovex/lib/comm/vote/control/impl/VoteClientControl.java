package com.elvovex.lib.comm.vote.control.impl;

import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.comm.vote.control.VoteControl;

/**
 * Client side of the votes: it talks to the server through the given client.
 */
public class VoteClientControl implements VoteControl {

	/**
	 * The client that calls to the server go through.
	 */
	private IOClient client;

	public VoteClientControl(IOClient client) {
		this.client = client;
	}

}
