package com.elvovex.lib.text.formatter;

/**
 * InternetUtil provides basic HTML formatting functions.
 */
public final class InternetUtil {

	private InternetUtil() {
		// no instantiation
	}

	/**
	 * Each "\n" becomes "<br>"; "\r" characters are kept.
	 */
	public static String wrapBreaksInHTML(String text) {
		return text.replace("\n", "<br>");
	}

	public static String wrapLinksInHTML(String text) {
		int index = 0;
		
		do {
			// look for next http[s]://
			int indexHttp = text.indexOf("http://", index);
			int indexHttps = text.indexOf("https://", index);
			if (indexHttp >= 0 || indexHttps >= 0) {
				if (indexHttp < 0) {
					index = indexHttps;
				} else if (indexHttps < 0) {
					index = indexHttp;
				} else {
					// When both schemes occur, take the earlier one so links are wrapped in text
					// order.
					index = Math.min(indexHttp, indexHttps);
				}
			} else {
				// none found
				index = -1;
			}

			// found http:// or https://?
			if (index >= 0) {
				// find end of link (next space or break)
				int endIndexSpace = text.indexOf(" ", index);
				int endIndexBreak = text.indexOf("\n", index);
				int endIndex;
				if (endIndexSpace >= 0 || endIndexBreak >= 0) {
					if (endIndexSpace < 0) {
						endIndex = endIndexBreak;
					} else if (endIndexBreak < 0) {
						endIndex = endIndexSpace;
					} else {
						endIndex = Math.min(endIndexSpace, endIndexBreak);
					}
				} else {
					// use entire text (if there is no space or line break)
					endIndex = text.length();
				}

				// wrap link
				String link = escapeLink(text.substring(index, endIndex));
				String wrap = "<a href=\"" + link + "\">" + link + "</a>";
				text = text.substring(0,  index) + wrap + text.substring(endIndex);
				// Skip past the inserted anchor so the next search starts after it and the href
				// text is not matched again.
				index += wrap.length();
			}
		} while (index >= 0);

		return text;
	}

	/**
	 * Replaces quotes and angle brackets so the link cannot end the href attribute or the tag;
	 * ampersands are left as they are.
	 */
	private static String escapeLink(String link) {
		StringBuilder builder = new StringBuilder(link.length());
		for (int i = 0; i < link.length(); i++) {
			char c = link.charAt(i);
			switch (c) {
				case '"': builder.append("&quot;"); break;
				case '\'': builder.append("&#39;"); break;
				case '<': builder.append("&lt;"); break;
				case '>': builder.append("&gt;"); break;
				default: builder.append(c); break;
			}
		}
		return builder.toString();
	}

}
