/*
 * Replays values already stored in a Buffer, one per read call, in stored order. A private cursor
 * walks the buffer, and each typed read casts the next element to its requested type, so reads
 * must follow the order and types in which the values were stored.
 */
package com.elvovex.lib.base.io.impl;

import java.io.IOException;

/**
 * A buffered input that reads from a buffer.
 */
public class BufferInput extends AbstractInput {

	private int index;
	private Buffer buffer;

	public BufferInput(Buffer buffer) {
		this.buffer = buffer;
	}
	
	private Object read() {
		Object result;
		// Past the end this yields null, so the unboxing reads throw NullPointerException there.
		if (index < this.buffer.size()) {
			result = this.buffer.get(index);
			index++;
		} else {
			result = null;
		}
		return result;
	}
	
	@Override
	public String readString() throws IOException {
		return (String) read();
	}

	@Override
	public boolean readBool() throws IOException {
		return (Boolean) read();
	}

	@Override
	public byte readByte() throws IOException {
		return (Byte) read();
	}

	@Override
	public int readInt() throws IOException {
		return (Integer) read();
	}

	@Override
	public long readLong() throws IOException {
		return (Long) read();
	}

	@Override
	public float readFloat() throws IOException {
		return (Float) read();
	}

	@Override
	public double readDouble() throws IOException {
		return (Double) read();
	}

	@Override
	public byte[] readBytes() throws IOException {
		return (byte []) read();
	}

	@Override
	public void readBytes(byte[] buffer, int off, int len) throws IOException {
		byte [] array = (byte []) read();
		// Copies len bytes from the start of the stored array, whatever that array's own length.
		System.arraycopy(array, 0, buffer, off, len);
	}

	@Override
	public void close() throws IOException {
		// ignore..
	}

}
