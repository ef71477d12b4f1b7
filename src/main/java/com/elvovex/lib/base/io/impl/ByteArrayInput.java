package com.elvovex.lib.base.io.impl;

import java.io.ByteArrayInputStream;

/**
 * An input that reads the values a {@link ByteArrayOutput} wrote into a byte array.
 */
public class ByteArrayInput extends StreamInput {

	public ByteArrayInput(byte[] bytes) {
		// Reading past the end of the bytes throws EOFException.
		super(new ByteArrayInputStream(bytes));
	}

}
