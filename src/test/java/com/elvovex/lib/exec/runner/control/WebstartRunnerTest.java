/*
 * Checks that WebstartRunner.main starts the javaws found under java.home's bin folder with the
 * JNLP URL as first argument, by pointing java.home at a temporary folder whose bin holds a shell
 * script that writes that argument to a file.
 */
package com.elvovex.lib.exec.runner.control;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebstartRunnerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** main hands the JNLP to the JRE's javaws (here a script that notes its argument). */
	@Test
	public void mainRunsJavawsOfTheJre() throws Exception {
		File bin = folder.newFolder("bin");
		File noted = new File(folder.getRoot(), "noted");
		File javaws = new File(bin, "javaws");
		// The script writes its first argument into the file named by noted.
		Files.write(javaws.toPath(), ("#!/bin/sh\necho \"$1\" > " + noted + "\n").getBytes("UTF-8"));
		javaws.setExecutable(true);
		String home = System.getProperty("java.home");
		Files.createSymbolicLink(new File(folder.getRoot(), "lib").toPath(), new File(home, "lib").toPath());  // the JRE's process helper
		// java.home is restored in finally, so later code sees the real JRE even when main throws.
		System.setProperty("java.home", folder.getRoot().getPath());
		try {
			WebstartRunner.main(new String[] { "http://127.0.0.1/app.jnlp" });
		} finally {
			System.setProperty("java.home", home);
		}
		// The script runs as a separate process, so the test polls up to 50 times at 100 ms, about
		// 5 seconds, until the file has content.
		for (int i = 0; (i < 50) && !(noted.exists() && noted.length() > 0); i++) {
			Thread.sleep(100);
		}
		// trim drops the newline that echo adds.
		assertEquals("http://127.0.0.1/app.jnlp", new String(Files.readAllBytes(noted.toPath()), "UTF-8").trim());
	}

}
