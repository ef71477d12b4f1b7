package com.elvovex.lib.data.count.model;

/**
 * A counter, e.g. how often an asset was fetched.
 */
public class Count {

	/**
	 * The key CountDao uses for get, delete, inc and dec.
	 */
	private long id;
	private long count;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

}
