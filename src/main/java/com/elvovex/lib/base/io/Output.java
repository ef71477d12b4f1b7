package com.elvovex.lib.base.io;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;

import java.io.Closeable;
import java.io.IOException;

/**
 * Writes values that an {@link Input} reads back in the same order.
 */
public interface Output extends Closeable {

	/**
	 * Nothing marks a value's type, so a reader must make the matching read in the same order; a
	 * skipped or extra call shifts every value after it.
	 */
	void writeString(String value) throws IOException;

	void writeBool(boolean value) throws IOException;

	void writeByte(byte value) throws IOException;

	void writeInt(int value) throws IOException;

	void writeLong(long value) throws IOException;

	void writeFloat(float value) throws IOException;

	void writeDouble(double value) throws IOException;

	/**
	 * Writes a byte array, which may be null.
	 */
	void writeBytes(byte[] value) throws IOException;

	void writeBitGroup(BitGroup value) throws IOException;

	/**
	 * Writes a date and time, which may be null.
	 */
	void writeDateTime(DateTime value) throws IOException;

	void close() throws IOException;

}
