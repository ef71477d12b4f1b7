package com.elvovex.lib.comm.news.control.impl;

import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.comm.news.control.NewsControl;

/**
 * Client side of the news: it talks to the server through the given client.
 */
public class NewsClientControl implements NewsControl {

	/**
	 * The client that calls to the server go through.
	 */
	private IOClient client;

	public NewsClientControl(IOClient client) {
		this.client = client;
	}

}
