/*
 * Pairs a numeric id with a byte array; getBytes and setBytes hand over the same array reference,
 * uncopied.
 */
package com.elvovex.lib.data.payload.model;

/**
 * Stored bytes.
 */
public class Payload {

	private long id;
	private byte[] bytes;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

}
