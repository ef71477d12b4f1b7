package com.elvovex.lib.base.rsc;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipResource extends Resource {
	
	private static final String SCHEME = "zip:";
	
	public static boolean matches(String resource) {
		// Matches only the bare scheme text, ignoring case; a full path with the scheme after it
		// does not match.
		return resource.equalsIgnoreCase(SCHEME);
	}
	
	private static ZipResource instance = new ZipResource();
	
	public static ZipResource getDefault() {
		return instance;
	}
	
	/**
	 * Construct.
	 */
	private ZipResource() {
	}
	
	// javadoc is inherited
	public Image getImage(String name) {
		Image image = null;
		ZipFile zip = null;
		try {
			name = adapt(name);
			
			// split into zip file and entry path
			String[] path = name.split("!");
			
			// open zip file & get entry from relative path
			zip = new ZipFile(path[0]);
			ZipEntry zipEntry = zip.getEntry(path[1]);
			if (zipEntry != null) {
				long size = zipEntry.getSize();
				// An unknown size is reported as a negative value; such entries give no image.
				if (size >= 0) {
					
					// get buffer
					int position = 0;
					int length = (int)size;
					InputStream input = zip.getInputStream(zipEntry);
					byte[] data = new byte[length];
					
					// read data
					int read;
					// Reads until the buffer is full or the stream ends; a final read that fills
					// the rest stops the loop without adding it to position.
					while ((read = input.read(data, position, length-position)) != -1 && length-position != read) {
						position += read;
					}
					input.close();
					
					// create image
					image = Toolkit.getDefaultToolkit().createImage(data);
				}
			}
		}
		catch (IOException ex) { /* keep it null */ }
		finally {
			if (zip != null) {
				try { zip.close(); } catch (IOException ex) { /* ignore */ }
			}
		}
		
		return image;
	}

	// javadoc is inherited
	public InputStream getInputStream(String name) throws IOException {
		name = adapt(name);
		
		// split into zip file and entry path
		String[] path = name.split("!");
		
		// open zip file & get entry from relative path
		ZipFile zip = new ZipFile(new File(path[0]));
		ZipEntry zipEntry = zip.getEntry(path[1]);
		if (zipEntry == null) {
			// A missing entry returns null instead of throwing; the zip file stays open for the
			// returned stream.
			return null;
		} else {
			return zip.getInputStream(zipEntry);
		}
	}
	
	// javadoc is inherited
	public String[] getFiles(String path) {
		String[] files = null;
		ZipFile zip = null;
		try {
			path = adapt(path);
			
			// split into zip file and entry path
			String[] base = path.split("!");
			
			// open zip file with path
			zip = new ZipFile(new File(base[0]));
			
			// search for the sub path!
			String f = base[1];
			Enumeration e = zip.entries();
			ArrayList<String> names = new ArrayList<String>();
			while (e.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry)e.nextElement();
				// Prefix matching lists all files below the path at every depth, not only direct
				// children.
				if (zipEntry.getName().startsWith(f) && !zipEntry.isDirectory()) {
					names.add(zipEntry.getName());
				}
			}
			return names.toArray(new String[0]);
		}
		catch (Exception ex) { /* keep it null */ }
		finally {
			if (zip != null) {
				try { zip.close(); } catch (IOException ex) { /* ignore */ }
			}
		}
		
		return files;
	}

	// javadoc is inherited
	public String[] getDirectories(String path) {
		String[] dirs = null;
		ZipFile zip = null;
		try {
			path = adapt(path);
			
			// split into zip file and entry path
			String[] base = path.split("!");
			
			// open zip file with path
			zip = new ZipFile(new File(base[0]));
			
			// search for the sub path!
			String f = base[1];
			Enumeration e = zip.entries();
			ArrayList<String> names = new ArrayList<String>();
			while (e.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry)e.nextElement();
				if (zipEntry.getName().startsWith(f) && zipEntry.isDirectory()) {
					names.add(zipEntry.getName());
				}
			}
			return names.toArray(new String[0]);
		}
		catch (Exception ex) { /* keep it null */ }
		finally {
			if (zip != null) {
				try { zip.close(); } catch (IOException ex) { /* ignore */ }
			}
		}
		
		return dirs;
	}
	
	private String adapt(String path) {
		// Strips the scheme length from the start wherever the scheme text appears, so it assumes
		// the scheme leads the path.
		if (path.indexOf(SCHEME) >= 0) {
			return path.substring(SCHEME.length());
		} else {
			return path;
		}
	}

}
