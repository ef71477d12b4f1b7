package com.elvovex.lib.base.rsc;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * A source of resources (images, streams, listings), chosen by a path's scheme: "zip:" paths
 * ("zip:file.zip!entry") are read from zip files, other paths from the class path or else from
 * the file system.
 */
public abstract class Resource {

	/**
	 * Returns the resource that serves the given path.
	 */
	public static Resource resolve(String path) {
		// Only the part up to and including the first ':' is tested; for example,
		// "zip:a.zip!img.png" tests "zip:".
		int index = path.indexOf(':');
		if (index >= 0 && ZipResource.matches(path.substring(0, index + 1))) {
			return ZipResource.getDefault();
		}
		return PlainResource.INSTANCE;
	}

	public static Image resolveImage(String path) {
		return resolve(path).getImage(path);
	}

	public static InputStream resolveInputStream(String path) throws IOException {
		return resolve(path).getInputStream(path);
	}

	/**
	 * Returns the image at the path, null if there is none.
	 */
	public abstract Image getImage(String name);

	/**
	 * Returns a stream of the resource at the path, null if there is none.
	 */
	public abstract InputStream getInputStream(String name) throws IOException;

	/**
	 * Returns the files below the path, null if it cannot be listed.
	 */
	public abstract String[] getFiles(String path);

	/**
	 * Returns the directories below the path, null if it cannot be listed.
	 */
	public abstract String[] getDirectories(String path);

	/**
	 * Class path resources, else files.
	 */
	private static final class PlainResource extends Resource {

		private static final PlainResource INSTANCE = new PlainResource();

		public Image getImage(String name) {
			// The class path is tried first, so a class path resource hides a file of the same
			// name.
			URL url = Resource.class.getResource(name);
			if (url != null) {
				return Toolkit.getDefaultToolkit().createImage(url);
			}
			// Gives null rather than an image that would fail to load later.
			return new File(name).isFile() ? Toolkit.getDefaultToolkit().createImage(name) : null;
		}

		public InputStream getInputStream(String name) throws IOException {
			// The caller must close the returned stream.
			InputStream stream = Resource.class.getResourceAsStream(name);
			if (stream == null && new File(name).isFile()) {
				stream = new FileInputStream(name);
			}
			return stream;
		}

		public String[] getFiles(String path) {
			return list(path, false);
		}

		public String[] getDirectories(String path) {
			return list(path, true);
		}

		private String[] list(String path, boolean directories) {
			// Listings look only at the file system, never at the class path. The result is null
			// when the path is not a directory or cannot be read.
			File[] children = new File(path).listFiles();
			if (children == null) {
				return null;
			}
			ArrayList<String> names = new ArrayList<String>();
			for (File child : children) {
				if (child.isDirectory() == directories) {
					// Adds full paths (the path joined with the name), not bare names.
					names.add(child.getPath());
				}
			}
			return names.toArray(new String[0]);
		}

	}

}
