package com.elvovex.lib.base.io.impl;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;

import java.io.IOException;

/**
 * An input that reads the composite values through the primitive readers: a bit group or a date
 * and time is a presence flag followed by its int bits or its long timestamp.
 */
public abstract class AbstractInput implements Input {

	// javadoc is inherited
	public BitGroup readBitGroup() throws IOException {
		// The presence flag is read first; on false no int follows, and the next value starts
		// right after the flag.
		return readBool() ? new BitGroup(readInt()) : null;
	}

	// javadoc is inherited
	public DateTime readDateTime() throws IOException {
		return readBool() ? new DateTime(readLong()) : null;
	}

}
