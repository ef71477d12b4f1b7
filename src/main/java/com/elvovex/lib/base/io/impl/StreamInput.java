package com.elvovex.lib.base.io.impl;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input that reads from a stream the values a {@link StreamOutput} wrote.
 */
public class StreamInput extends AbstractInput {

	private DataInputStream input;

	public StreamInput(InputStream stream) {
		input = new DataInputStream(stream);
	}

	@Override
	public String readString() throws IOException {
		byte[] bytes = readBytes();
		// Decoded as UTF-8 to match writeString; a length of -1 gives null.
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
		// read in steps, so a broken count cannot reserve a huge array up front
		byte[] result = input.readNBytes(count);
		// readNBytes returns fewer bytes only at end of stream, so a short array means the count
		// was larger than the data.
		if (result.length < count) {
			throw new EOFException("Byte count exceeds available data: " + count);
		}
		return result;
	}

	@Override
	public void readBytes(byte[] buffer, int off, int len) throws IOException {
		// Blocks until all len bytes are read, and throws EOFException if the stream ends first.
		input.readFully(buffer, off, len);
	}

	@Override
	public void close() throws IOException {
		input.close();
	}

}
