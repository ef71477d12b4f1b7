package com.elvovex.lib.data.asset.control.impl;

import com.elvovex.lib.data.asset.control.AssetControl;

/**
 * Passes each call on to the given control, as a slow network would (for testing).
 */
public class AssetDelayControl implements AssetControl {

	private AssetControl control;

	/**
	 * Wraps any AssetControl, so it can sit in front of the client control.
	 */
	public AssetDelayControl(AssetControl control) {
		this.control = control;
	}

}
