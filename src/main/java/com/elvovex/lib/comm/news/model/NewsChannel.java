package com.elvovex.lib.comm.news.model;

/**
 * A news channel, known by its name.
 */
public class NewsChannel {

	private String name;

	/**
	 * Leaves the name null until setName is called.
	 */
	public NewsChannel() {
	}

	public NewsChannel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
