package com.elvovex.lib.base.gui.swing.image;

import java.awt.Image;

/**
 * Finds the image for an image path given in a text.
 */
public interface ImageResolver {

	/**
	 * @param path the path of the image.
	 * @return the image or null if none.
	 */
	public Image resolve(String path);

}
