package com.elvovex.lib.disp.avatar.model;

/**
 * An avatar, known by its id.
 */
public class Avatar {

	/**
	 * Fixed at construction, as there is no setter.
	 */
	private long id;

	public Avatar(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

}
