package com.elvovex.lib.data.score.model;

/**
 * A score statistic, e.g. the overall rating.
 */
public class Score {

	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
