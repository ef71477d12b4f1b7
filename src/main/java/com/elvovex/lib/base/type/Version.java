package com.elvovex.lib.base.type;

/**
 * A version number such as "1.0.13".
 */
public class Version {

	/**
	 * A single shared instance; nothing in Version changes its text after construction.
	 */
	private static final Version DEFAULT = new Version("1.0.0");

	private String text;

	public Version(String text) {
		this.text = text;
	}

	/**
	 * Returns the version of things that name none.
	 */
	public static Version getDefault() {
		return DEFAULT;
	}

	@Override
	public String toString() {
		return text;
	}

}
