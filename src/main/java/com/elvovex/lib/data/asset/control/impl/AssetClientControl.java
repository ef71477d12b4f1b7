package com.elvovex.lib.data.asset.control.impl;

import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.data.asset.control.AssetControl;

/**
 * Client side of the assets: it talks to the server through the given client, uploading at most
 * the given bytes per second.
 */
public class AssetClientControl implements AssetControl {

	private IOClient client;
	/**
	 * Upload limit in bytes per second; it is stored as given, with no range check.
	 */
	private int throttle;

	public AssetClientControl(IOClient client, int throttle) {
		this.client = client;
		this.throttle = throttle;
	}

}
