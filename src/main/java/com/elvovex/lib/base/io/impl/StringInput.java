/*
 * Decodes a string of length-prefixed text packets into a list, then hands them out one per read
 * call, parsing each into the requested type. The format is a packet count and "|", then for each
 * packet its length, "|", the text and one separator; a negative length stands for null.
 */
package com.elvovex.lib.base.io.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A buffered input that reads from a String.
 */
public class StringInput extends AbstractInput {

	private List<String> packets;
	private int index;

	/**
	 * Example: "2|3|abc|-1|" gives count 2, then "abc" with rest "-1|", then length -1, so null is
	 * added.
	 */
	public StringInput(String string) {
		// extract string packets..
		int pos = string.indexOf("|");	// <- packet separator
		int count = Integer.parseInt(string.substring(0, pos));
		
		// parse string packets..
		String rest = string.substring(pos+1);
		// Capping the capacity by the remaining length stops a huge declared count from
		// preallocating a huge list.
		this.packets = new ArrayList<String>(Math.min(count, rest.length()));
		this.index = 0;
		for (int i=0; i<count; i++) {
			pos = rest.indexOf("|");	// <- read number of packet characters
			int length = Integer.parseInt(rest.substring(0, pos));
			rest = rest.substring(pos+1);
			if (length >= 0) {
				packets.add(rest.substring(0, length));
				rest = rest.substring(length + 1);	// <- skip the separator after the text
			} else {
				packets.add(null);
			}
		}
	}
	
	private String read() {
		String packet;
		if (index < packets.size()) {
			packet = packets.get(index);
			index++;
		} else {
			packet = null;
		}
		return packet;
	}

	@Override
	public String readString() throws IOException {
		return read();
	}

	@Override
	public boolean readBool() throws IOException {
		return Boolean.parseBoolean(read());
	}

	@Override
	public byte readByte() throws IOException {
		return Byte.parseByte(read());
	}

	@Override
	public int readInt() throws IOException {
		return Integer.parseInt(read());
	}

	@Override
	public long readLong() throws IOException {
		return Long.parseLong(read());
	}

	@Override
	public float readFloat() throws IOException {
		return Float.parseFloat(read());
	}

	@Override
	public double readDouble() throws IOException {
		return Double.parseDouble(read());
	}

	@Override
	public byte[] readBytes() throws IOException {
		byte[] result;
		// A byte array is a count packet followed by one packet per byte, and a negative count
		// means null.
		int count = readInt();
		if (count >= 0) {
			// Each byte uses one packet, so the count is checked against the remaining packets
			// before the array is allocated.
			if (count > packets.size() - index) {
				throw new IOException("Byte count exceeds available data: " + count);
			}
			result = new byte[count];
			for (int i = 0; i < count; ++i) {
				result[i] = readByte();
			}
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public void readBytes(byte[] buffer, int off, int len) throws IOException {
		// Unlike readBytes(), no count packet is read here, and exactly len byte packets are
		// consumed.
		int end = off + len;
		for (int i = off; i < end; ++i) {
			buffer[i] = readByte();
		}		
	}

	@Override
	public void close() throws IOException {
		// ignore..
	}

}
