package com.elvovex.lib.data.event.model;

/**
 * An event statistic, e.g. the games won.
 */
public class Event {

	/**
	 * Identifies the statistic; no other state is kept in this class.
	 */
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
