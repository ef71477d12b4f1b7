package com.fentador.core.model.map;

/**
 * A song played during a scenario, named as in the map's library.
 */
public class Song {

	/**
	 * Song has no equals of its own, so lists compare songs by identity.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
