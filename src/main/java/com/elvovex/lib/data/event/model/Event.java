package com.elvovex.lib.data.event.model;

/**
 * An event statistic, e.g. the games won.
 */
public class Event {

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
