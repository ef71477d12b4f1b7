package com.elvovex.lib.base.io.impl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * An input that reads the values a {@link ByteArrayOutput} wrote into a byte array.
 */
public class ByteArrayInput extends AbstractInput {

	private DataInputStream input;

	public ByteArrayInput(byte[] bytes) {
		input = new DataInputStream(new ByteArrayInputStream(bytes));
	}

	@Override
	public String readString() throws IOException {
		byte[] bytes = readBytes();
		return bytes == null ? null : new String(bytes, "UTF-8");
	}

	@Override
	public boolean readBool() throws IOException {
		return input.readBoolean();
	}

	@Override
	public byte readByte() throws IOException {
		return input.readByte();
	}

	@Override
	public int readInt() throws IOException {
		return input.readInt();
	}

	@Override
	public long readLong() throws IOException {
		return input.readLong();
	}

	@Override
	public float readFloat() throws IOException {
		return input.readFloat();
	}

	@Override
	public double readDouble() throws IOException {
		return input.readDouble();
	}

	/**
	 * A byte array is its length followed by its bytes; a negative length stands for null.
	 */
	@Override
	public byte[] readBytes() throws IOException {
		int count = input.readInt();
		if (count < 0) {
			return null;
		}
		if (count > input.available()) {
			throw new IOException("Byte count exceeds available data: " + count);
		}
		byte[] result = new byte[count];
		input.readFully(result);
		return result;
	}

	@Override
	public void readBytes(byte[] buffer, int off, int len) throws IOException {
		input.readFully(buffer, off, len);
	}

	@Override
	public void close() throws IOException {
		input.close();
	}

}
