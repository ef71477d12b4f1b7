package com.elvovex.lib.data.score.model;

/**
 * A score statistic, e.g. the overall rating.
 */
public class Score {

	private long id;

	/**
	 * Identifies the statistic; no other state is kept in this class.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
