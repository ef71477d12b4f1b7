package com.elvovex.lib.base.io.impl;

import java.io.ByteArrayOutputStream;

/**
 * An output that writes the values into a byte array, which a {@link ByteArrayInput} reads back.
 */
public class ByteArrayOutput extends StreamOutput {

	private ByteArrayOutputStream bytes;

	public ByteArrayOutput() {
		this(new ByteArrayOutputStream());
	}

	/**
	 * Keeps the stream it passes to the superclass, so toByteArray sees everything written through
	 * it.
	 */
	private ByteArrayOutput(ByteArrayOutputStream bytes) {
		super(bytes);
		this.bytes = bytes;
	}

	/**
	 * Returns the bytes written so far.
	 */
	public byte[] toByteArray() {
		return bytes.toByteArray();
	}

}
