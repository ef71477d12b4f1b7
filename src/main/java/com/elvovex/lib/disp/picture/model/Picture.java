package com.elvovex.lib.disp.picture.model;

/**
 * A picture: either a local one (its bytes) or a remote one (its path).
 */
public abstract class Picture {

	/**
	 * Zero until set; PictureIO never writes or reads it.
	 */
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
