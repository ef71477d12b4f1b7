/*
 * Identifies one honor statistic by a numeric id, set and read through accessors.
 */
package com.elvovex.lib.data.honor.model;

/**
 * An honor statistic.
 */
public class Honor {

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
