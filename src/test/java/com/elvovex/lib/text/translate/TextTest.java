/*
 * Checks that Translator parses a key with an [i18n] marker into its default text with arguments
 * filled in, and that NumberUtil pads hexadecimal numbers. It also checks that TranslationLocator
 * finds locale-specific text files in a folder or in a zip archive, falls back to the unsuffixed
 * file, and returns null when neither exists.
 */
package com.elvovex.lib.text.translate;

import com.elvovex.lib.text.formatter.NumberUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Texts: a translation key gives its default text with its arguments filled in, locale texts are
 * found in files and in zip files, and numbers show in padded hexadecimal.
 */
public class TextTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keysGiveTheirDefaultTextWithArguments() {
		// The marker is followed by a full-width colon here, and only the text after the separator
		// is returned.
		Assert.assertEquals("城镇", Translator.getString("label.Town[i18n]：城镇"));
		Assert.assertEquals("You need 3 towns in 2 turns.",
				Translator.getString("text.Goal[i18n]: You need {0} towns in {1} turns.", 3, 2));
		// A string without the [i18n] marker comes back unchanged.
		Assert.assertEquals("统治", Translator.getString("统治"));
		// 256 is 100 in hex, padded to six digits; 8388608 is 800000 and fills all six.
		Assert.assertEquals("000100", NumberUtil.toHexString(256, 6));
		Assert.assertEquals("800000", NumberUtil.toHexString(8388608, 6));
	}

	@Test
	public void localeTextsFallBackFromFilesAndZipFiles() throws Exception {
		File dir = folder.newFolder();
		Files.write(new File(dir, "help_de.txt").toPath(), "Hilfe".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "help.txt").toPath(), "Help".getBytes(StandardCharsets.UTF_8));
		String base = dir.getPath() + File.separator;
		// The text read back gains a trailing newline.
		Assert.assertEquals("Hilfe\n", TranslationLocator.getText(Locale.GERMANY, base, "help", "txt"));
		// No French file exists, so the lookup falls back to help.txt.
		Assert.assertEquals("Help\n", TranslationLocator.getText(Locale.FRANCE, base, "help", "txt"));
		Assert.assertNull(TranslationLocator.getText(Locale.FRANCE, base, "none", "txt"));

		File zip = new File(dir, "texts.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// In the archive, the name carries both language and country, which Locale.FRANCE matches.
		out.putNextEntry(new ZipEntry("doc/help_fr_FR.txt"));
		out.write("Aide".getBytes(StandardCharsets.UTF_8));
		// Closing writes the zip's central directory; without it the archive cannot be read.
		out.close();
		// A "zip:" prefix names the archive, and the part after "!" is the folder inside it.
		Assert.assertEquals("Aide\n", TranslationLocator.getText(Locale.FRANCE, "zip:" + zip.getPath() + "!doc/", "help", "txt"));
	}

}
