package com.elvovex.lib.base.io;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;

import java.io.Closeable;
import java.io.IOException;

/**
 * Reads values in the order an {@link Output} wrote them.
 */
public interface Input extends Closeable {

	/**
	 * Each read takes the next value, so the calls must mirror the writer's in type and order; one
	 * mismatch shifts every later value.
	 */
	String readString() throws IOException;

	boolean readBool() throws IOException;

	byte readByte() throws IOException;

	int readInt() throws IOException;

	long readLong() throws IOException;

	float readFloat() throws IOException;

	double readDouble() throws IOException;

	/**
	 * Reads a byte array (null if null was written).
	 */
	byte[] readBytes() throws IOException;

	/**
	 * Reads len bytes into the buffer starting at off.
	 */
	void readBytes(byte[] buffer, int off, int len) throws IOException;

	BitGroup readBitGroup() throws IOException;

	/**
	 * Reads a date and time (null if null was written).
	 */
	DateTime readDateTime() throws IOException;

	void close() throws IOException;

}
