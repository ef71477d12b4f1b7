package com.elvovex.lib.base.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Helpers for byte arrays.
 */
public final class ByteArrayUtil {

	private ByteArrayUtil() {
		// no instantiation
	}

	/**
	 * Returns the whole content of the file.
	 */
	public static byte[] fileToByteArray(File file) throws IOException {
		// Reads the whole file into memory at once; an empty file gives an empty array.
		return Files.readAllBytes(file.toPath());
	}

}
