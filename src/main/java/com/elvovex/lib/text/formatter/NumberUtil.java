package com.elvovex.lib.text.formatter;

/**
 * NumberUtil provides number formatting functions.
 */
public final class NumberUtil {

	private NumberUtil() {
		// no instantiation
	}

	/**
	 * Returns the value in upper case hexadecimal, padded with leading zeros to the given digits.
	 */
	public static String toHexString(int value, int digits) {
		// The value is never truncated: 0x1234 with 2 digits stays "1234", and 255 with 4 digits
		// gives "00FF". Negative values always give 8 digits.
		String hex = Integer.toHexString(value).toUpperCase();
		StringBuilder builder = new StringBuilder();
		for (int i = hex.length(); i < digits; i++) {
			builder.append('0');
		}
		return builder.append(hex).toString();
	}

}
