/*
 * Holds a single mutable id through a plain getter and setter pair.
 */
package com.elvovex.lib.data.value.model;

/**
 * A value statistic.
 */
public class Value {

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
