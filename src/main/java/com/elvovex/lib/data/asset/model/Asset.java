package com.elvovex.lib.data.asset.model;

/**
 * An asset: its description and its data.
 */
public class Asset {

	private AssetInfo info;
	private byte[] payload;

	public AssetInfo getInfo() {
		return info;
	}

	public void setInfo(AssetInfo info) {
		this.info = info;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

}
