package com.elvovex.lib.disp.picture.model;

/**
 * A picture held as its image bytes.
 */
public class LocalPicture extends Picture {

	/**
	 * The image bytes, stored as given; null until set.
	 */
	private byte[] payload;

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

}
