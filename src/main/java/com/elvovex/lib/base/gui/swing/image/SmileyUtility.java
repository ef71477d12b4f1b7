package com.elvovex.lib.base.gui.swing.image;

import com.elvovex.lib.base.type.list.StringList;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The smileys that texts show as pictures.
 */
public final class SmileyUtility {

	private static final String[][] SMILEYS = {
		{ ":)", "smile" },
		{ ":(", "sad" },
		{ ";)", "wink" },
		{ ":D", "grin" },
	};

	private static Map<String, Image> icons = new HashMap<String, Image>();

	private SmileyUtility() {
		// static only
	}

	/**
	 * The smileys (e.g. ":)") that have a picture.
	 */
	public static StringList getSmileys() {
		StringList smileys = new StringList();
		for (int i = 0; i < SMILEYS.length; i++) {
			smileys.add(SMILEYS[i][0]);
		}
		return smileys;
	}

	/**
	 * The picture of a smiley (null if the text is no smiley).
	 */
	public static synchronized Image getIcon(String smiley) {
		// Synchronized because the cache is a plain HashMap shared by all callers.
		for (int i = 0; i < SMILEYS.length; i++) {
			if (SMILEYS[i][0].equals(smiley)) {
				// Each picture is loaded once; a failed load is cached as null too, so it is not
				// retried.
				if (!icons.containsKey(smiley)) {
					// The path is relative to this class's package: ":)" loads smiley/smile.png.
					try (InputStream in = SmileyUtility.class.getResourceAsStream("smiley/" + SMILEYS[i][1] + ".png")) {
						icons.put(smiley, ImageIO.read(in));
					} catch (IOException e) {
						icons.put(smiley, null);
					}
				}
				return icons.get(smiley);
			}
		}
		return null;
	}

}
