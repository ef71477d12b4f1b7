package com.elvovex.lib.base.io.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * A buffer of values in the order they were added.
 */
public class Buffer {

	private List<Object> values = new ArrayList<Object>();

	public void add(Object value) {
		values.add(value);
	}

	public Object get(int index) {
		// The index must be below size(); values come back in the order they were added.
		return values.get(index);
	}

	public int size() {
		return values.size();
	}

}
