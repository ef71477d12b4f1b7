/*
 * Builds a two-level tree in a temporary folder, copies it, checks both files' contents and
 * deletes the copy, then copies the deleted copy to show that a missing source is reported into an
 * error list.
 */
package com.elvovex.lib.base.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilityTest {

	/**
	 * The rule makes a new folder for each test and removes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A directory tree is copied with its files, and deleted again. */
	@Test
	public void copiesAndDeletesTrees() throws Exception {
		File source = folder.newFolder("source");
		new File(source, "sub").mkdir();
		Files.write(new File(source, "a.txt").toPath(), "alpha".getBytes("UTF-8"));
		Files.write(new File(source, "sub/b.txt").toPath(), "beta".getBytes("UTF-8"));

		File target = new File(folder.getRoot(), "target");
		FileUtility.copyDirectory(source, target);
		assertEquals("alpha", new String(Files.readAllBytes(new File(target, "a.txt").toPath()), "UTF-8"));
		assertEquals("beta", new String(Files.readAllBytes(new File(target, "sub/b.txt").toPath()), "UTF-8"));

		assertTrue(FileUtility.delete(target));
		assertFalse(target.exists());

		List<String> errors = new ArrayList<String>();
		// The source is gone, so the copy adds one error to the list instead of throwing.
		FileUtility.copyDirectory(target, new File(folder.getRoot(), "copy"), errors);
		assertEquals(1, errors.size());
	}

}
