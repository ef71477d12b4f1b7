package com.elvovex.lib.base.io.impl;

import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output that writes the values to a stream, which a {@link StreamInput} reads back. A string
 * or a byte array is its length (-1 for null) and its (UTF-8) bytes; a bit group or a date and
 * time is a presence flag and its int bits or long timestamp.
 */
public class StreamOutput implements Output {

	private DataOutputStream output;

	public StreamOutput(OutputStream stream) {
		output = new DataOutputStream(stream);
	}

	@Override
	public void writeString(String value) throws IOException {
		// The length written is the UTF-8 byte count, not the character count: "é" writes 2 and
		// then its two bytes.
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
			// -1 marks null, while an empty array writes 0 and no bytes, so null and empty stay
			// distinct.
			output.writeInt(-1);
		} else {
			output.writeInt(value.length);
			output.write(value);
		}
	}

	@Override
	public void writeBitGroup(BitGroup value) throws IOException {
		// The flag is written first and also for null, as readBitGroup and readDateTime expect.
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
		// Also closes the underlying stream.
		output.close();
	}

}
