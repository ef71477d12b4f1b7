package com.elvovex.lib.base.type;

/**
 * A group of up to 32 bits (flags), e.g. a status, a condition or a permission. A bit is named
 * by its index 0 to 31; the whole group is its int value.
 */
public class BitGroup {

	private int bits;

	/**
	 * Creates a group with no bit set.
	 */
	public BitGroup() {
		this(0);
	}

	public BitGroup(int bits) {
		this.bits = bits;
	}

	public int getBits() {
		return bits;
	}

	/**
	 * Returns true if the bit at the index is set.
	 */
	public boolean isOn(int index) {
		// Java uses only the low five bits of a shift count, so an index of 32 acts as 0.
		return (bits & (1 << index)) != 0;
	}

	/**
	 * Sets or clears the bit at the index.
	 */
	public void setOn(int index, boolean on) {
		if (on) {
			// For example, bits 0b0101 with setOn(1, true) become 0b0111 (7).
			bits |= 1 << index;
		} else {
			bits &= ~(1 << index);
		}
	}

}
