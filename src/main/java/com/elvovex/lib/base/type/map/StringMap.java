package com.elvovex.lib.base.type.map;

import com.elvovex.lib.base.type.list.StringList;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from strings to strings that keeps its keys in the order they were first put.
 */
public class StringMap {

	/**
	 * Putting an existing key replaces its value but keeps the key in its first place.
	 */
	private Map<String, String> map = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		map.put(key, value);
	}

	/**
	 * Returns the value of the key, null if there is none.
	 */
	public String get(String key) {
		return map.get(key);
	}

	/**
	 * Returns the keys in order.
	 */
	public StringList keyList() {
		return new StringList(map.keySet());
	}

}
