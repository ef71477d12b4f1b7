package com.elvovex.lib.data.value.model;

/**
 * A quality that accounts are measured by, e.g. the top score.
 */
public class Quality {

	/**
	 * The quality's id; zero until set.
	 */
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
