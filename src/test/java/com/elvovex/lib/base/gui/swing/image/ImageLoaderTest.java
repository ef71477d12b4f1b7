package com.elvovex.lib.base.gui.swing.image;

import static org.junit.Assert.assertEquals;

import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageLoaderTest {

	private static final String PATH = "/com/elvovex/lib/base/gui/swing/image/smiley/smile.png";

	/** Images load fully from the class path, as a plain image and as a buffered one of the asked type. */
	@Test
	public void loadsImagesFromTheClassPath() {
		Image image = ImageLoader.getImage(PATH);
		// getWidth returns -1 while the width is still unknown, so 14 shows the image has fully
		// loaded.
		assertEquals(14, image.getWidth(null));

		BufferedImage opaque = ImageLoader.getBufferedImage(PATH, ImageLoader.ImageType.OPAQUE);
		assertEquals(Transparency.OPAQUE, opaque.getColorModel().getTransparency());
		// getRGB returns ARGB; the mask drops the alpha byte so only the colour of the pixel at
		// the middle of the 14-pixel image is compared.
		assertEquals(0xF0C800, opaque.getRGB(7, 7) & 0xFFFFFF);
	}

}
