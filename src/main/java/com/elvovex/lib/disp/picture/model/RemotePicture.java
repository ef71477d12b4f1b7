package com.elvovex.lib.disp.picture.model;

/**
 * A picture found at a path (URL).
 */
public class RemotePicture extends Picture {

	/**
	 * Written as a string by PictureIO; null until set.
	 */
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
