package com.elvovex.lib.base.net.http.impl.java;

/**
 * A cookie the server set, sent back with the following requests.
 */
public class Cookie {

	private String name;
	private String value;

	/**
	 * The name and value arrive already trimmed by JavaHttpClient.keepCookies.
	 */
	public Cookie(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
