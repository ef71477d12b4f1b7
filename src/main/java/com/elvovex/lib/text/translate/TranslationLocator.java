package com.elvovex.lib.text.translate;

import com.elvovex.lib.base.rsc.Resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TranslationLocator provides means to identify a locale
 * specific text (e.g. "English", "sports").
 */
public final class TranslationLocator {
	
	private static Logger logger = Logger.getLogger("com.elvovex.lib");

	private TranslationLocator() {
		// no instantiation
	}
	
	private static String getPath(Locale locale, String base, String name, String ext) {
		// get language + country locale string
		String code = "_" + locale.getLanguage();
		// With no country, the first and second lookups use the same path.
		if (locale.getCountry() != null && !locale.getCountry().equals("")) {
			code += "_" + locale.getCountry();
		}
		
		return base + name + code + "." + ext;
	}
	
	public static String getText(Locale locale, String base, String name, String ext) {
		String result = null;
				
		try {
			// try to find resource
			InputStream inputStream = Resource.resolveInputStream(getPath(locale, base, name, ext));
			if (inputStream == null) {
				// try again with language only, ignore country
				Locale languageLocale = new Locale(locale.getLanguage());
				inputStream = Resource.resolveInputStream(getPath(languageLocale, base, name, ext));
				if (inputStream == null) {
					// try again with default resource file name on zero level
					inputStream = Resource.resolveInputStream(base + name + "." + ext);
					if (inputStream == null) {
						logger.log(Level.WARNING, "No matching resource.");
						// Returns null when no resource matches; read errors are logged and also
						// give null.
						return result;
					}
				}								
			}
			
			// read content
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				builder.append(line).append("\n");
			}
			// An IOException while reading skips this close.
			in.close();
			
			// done
			result = builder.toString();			
		} catch (IOException ex) {
			logger.log(Level.WARNING, "Error retrieving resource.", ex);
		}
		
		return result;
	}
	
}
