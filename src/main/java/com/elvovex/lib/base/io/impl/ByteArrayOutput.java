package com.elvovex.lib.base.io.impl;

import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An output that writes the values into a byte array, which a {@link ByteArrayInput} reads back.
 */
public class ByteArrayOutput implements Output {

	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private DataOutputStream output = new DataOutputStream(bytes);

	/**
	 * Returns the bytes written so far.
	 */
	public byte[] toByteArray() {
		return bytes.toByteArray();
	}

	@Override
	public void writeString(String value) throws IOException {
		writeBytes(value == null ? null : value.getBytes("UTF-8"));
	}

	@Override
	public void writeBool(boolean value) throws IOException {
		output.writeBoolean(value);
	}

	@Override
	public void writeByte(byte value) throws IOException {
		output.writeByte(value);
	}

	@Override
	public void writeInt(int value) throws IOException {
		output.writeInt(value);
	}

	@Override
	public void writeLong(long value) throws IOException {
		output.writeLong(value);
	}

	@Override
	public void writeFloat(float value) throws IOException {
		output.writeFloat(value);
	}

	@Override
	public void writeDouble(double value) throws IOException {
		output.writeDouble(value);
	}

	/**
	 * Writes the length (-1 for null) and then the bytes.
	 */
	@Override
	public void writeBytes(byte[] value) throws IOException {
		if (value == null) {
			output.writeInt(-1);
		} else {
			output.writeInt(value.length);
			output.write(value);
		}
	}

	@Override
	public void writeBitGroup(BitGroup value) throws IOException {
		output.writeBoolean(value != null);
		if (value != null) {
			output.writeInt(value.getBits());
		}
	}

	@Override
	public void writeDateTime(DateTime value) throws IOException {
		output.writeBoolean(value != null);
		if (value != null) {
			output.writeLong(value.getTimestamp());
		}
	}

	@Override
	public void close() throws IOException {
		output.close();
	}

}
