package com.elvovex.lib.text.translate;

/**
 * Translator gives the text of a translation key. A key is either plain text or
 * "key[i18n]: default text"; the default text is given, with each {n} filled by the n-th
 * argument.
 */
public final class Translator {

	private static final String MARK = "[i18n]";

	private Translator() {
		// no instantiation
	}

	public static String getString(String key, Object... args) {
		if (key == null) {
			return null;
		}
		String text = key;
		// Only the first mark counts, and everything before it is dropped. "greet[i18n]: Hi {0}"
		// with "Bo" gives "Hi Bo".
		int index = text.indexOf(MARK);
		if (index >= 0) {
			text = text.substring(index + MARK.length());
			// the separator is an ASCII or a full width colon
			if (text.startsWith(":") || text.startsWith("\uff1a")) {
				text = text.substring(1);
			}
			text = text.trim();
		}
		// Keys without a mark also have their placeholders filled. A null argument becomes the
		// text "null".
		for (int i = 0; i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}

}
