/*
 * Reads and writes a map package, a zip archive that holds the map data, three images, a library
 * index and one entry per flag image and song. Each getter returns the in-memory value set by a
 * setter or by the no-argument constructor; if there is none, it reads the entry from the zip file
 * on demand. save writes everything to a temporary file and drops the in-memory values. It then
 * swaps the temporary file in place of the target, so later reads come from the saved file. verify
 * and clean compare the library's flags and songs against the names the map's scenarios use.
 */
package com.fentador.core.store;

import com.fentador.core.model.map.Library;
import com.fentador.core.model.map.Map;
import com.fentador.core.model.map.Scenario;
import com.fentador.core.model.map.ScenarioList;
import com.fentador.core.model.map.Song;
import com.fentador.core.model.map.SongList;
import com.elvovex.lib.base.io.ByteArrayUtil;
import com.elvovex.lib.text.translate.Translator;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * This class deals with .zip files containing the game map data plus extra resources such as flags and music.
 */
public class MapFile {
	
    private static Logger logger = Logger.getLogger("com.fentador.core");  
    
    /**
     * Entry names inside the zip. A flag or song gets its own entry named prefix + fileName(name)
     * + postfix, so a flag named "Old Rome" is stored as "flag_old_rome.png".
     */
    private static final String mapEntry = "map.dat";
    
    private static final String mapImageEntry = "map_image.png";
    
    private static final String mapPreviewEntry = "map_preview.png";
    
    private static final String mapThumbEntry = "map_thumb.png";
    
    private static final String flagEntryPrefix = "flag_";
    
    private static final String flagEntryPostfix = ".png";
    
    private static final String songEntryPrefix = "song_";
    
    private static final String songEntryPostfix = ".mid";
    
    private static final String libraryEntry = "library.dat";
	
    /**
     * Null for a package created with the no-argument constructor until save(File) is called.
     * While it is null, every read from the zip returns null.
     */
    private File file = null;
        
    /**
     * The updated fields hold values that take precedence over the zip contents. Null means "read
     * from the file", which is also why a setter given null cannot blank out an entry that is
     * already stored.
     */
    private Map updatedMap = null;
    
    private byte[] updatedThumb = null;
    
    private byte[] updatedPreview = null;
    
    private byte[] updatedImage = null;
    
    private Library updatedLibrary = null;
    
    
    /**
     * A new package starts with an empty map and library held in memory and no backing file, so
     * save() throws until save(File) has been used once.
     */
    public MapFile() {
    	// create a new file:
    	updatedMap = Map.create();
    	updatedLibrary = new Library();
    }    
    
    /**
     * Nothing is read here; entries are opened lazily by the getters.
     */
    public MapFile(File file) {
    	this.file = file;
    }
    
    public File file() {
    	return file;
    }
    
    /**
     * Returns the raw bytes of the whole archive as it is on disk, ignoring any unsaved updates.
     * Returns null if there is no file or reading fails.
     */
    public byte[] data() {
    	byte[] result = null;
    	try {
    		result = ByteArrayUtil.fileToByteArray(file);
    	} catch (IOException e) {
            logger.log(Level.SEVERE, "Error converting file to byte array.", e); 
    	}
    	return result;
    }
    
    /**
     * A map loaded from the file is not cached, so each call parses map.dat again. Repeated calls
     * yield separate Map objects, and edits to one of them are only kept by passing it to setMap.
     */
    public Map getMap() {
    	Map result = null;
    	if (updatedMap != null) {
    		result = updatedMap;
    	} else {
    		InputStream in = getInputStream(mapEntry);
    		if (in == null) {
    			return null;
    		}
    		try {
    			// The stream, and with it the ZipFile opened in getInputStream, is closed only on
    			// success. After an IOException the map stays null.
    			result = MapLoader.load(in);
				in.close();
			} catch (IOException e) {
	            logger.log(Level.SEVERE, "Map loading error.", e);        				
			}
    	}
    	return result;
    }
    
    public void setMap(Map map) {
    	this.updatedMap = map;
    }
    
    public byte[] getThumb() {
    	byte[] result;
    	if (updatedThumb != null) {
    		result = updatedThumb;
    	} else {
    		result = getByteArray(mapThumbEntry);
    	}
    	return result;
    }
    
    public void setThumb(byte[] thumb) {
    	this.updatedThumb = thumb;
    }

    public byte[] getPreview() {
    	byte[] result;
    	if (updatedPreview != null) {
    		result = updatedPreview;
    	} else {
    		result = getByteArray(mapPreviewEntry);
    	}
    	return result;
    }
    
    public void setPreview(byte[] preview) {
    	this.updatedPreview = preview;
    }

    public byte[] getImage() {
    	byte[] result;
    	if (updatedImage != null) {
    		result = updatedImage;
    	} else {
    		result = getByteArray(mapImageEntry);
    	}
    	return result;
    }

    public void setImage(byte[] image) {
    	this.updatedImage = image;
    }
    
    /**
     * Reads only the 24 header bytes of the stored image, not updatedImage. In a PNG file, bytes
     * 16–19 and 20–23 hold the width and height as big-endian integers. For example, the bytes 00
     * 00 03 20 give 800. Returns null when the entry is absent.
     */
    public int[] getImageSize() {
    	// load the first 24 bytes to retrieve PNG image size:
    	int[] result = null;
    	byte[] h = getByteArray(mapImageEntry, 24);
    	if (h != null) {
			int width = ((h[16] & 0xFF) << 24) | ((h[17] & 0xFF) << 16) | ((h[18] & 0xFF) << 8) | (h[19] & 0xFF);
			int height = ((h[20] & 0xFF) << 24) | ((h[21] & 0xFF) << 16) | ((h[22] & 0xFF) << 8) | (h[23] & 0xFF);
			result = new int[]{width,height};                                
    	}
    	return result;
    }
    
    /**
     * Once a library is held in memory, it alone answers, with no fallback to the zip. So a flag
     * missing from it is reported as missing even if the file still has it.
     */
    public byte[] getFlag(String name) {
    	byte[] result;
    	if (updatedLibrary != null) {
    		result = updatedLibrary.getFlag(name);
    	} else {
    		result = getByteArray(flagEntryPrefix + fileName(name) + flagEntryPostfix);
    	}
    	return result;
    }
    
    /**
     * Gives the zip entry name that save uses for this flag, which callers can use to refer to it
     * inside the archive.
     */
    public static String getFlagFile(String name) {
    	return flagEntryPrefix + fileName(name) + flagEntryPostfix;
    }
    
    public byte[] getSong(String name) {
    	byte[] result;
    	if (updatedLibrary != null) {
    		result = updatedLibrary.getSong(name);
    	} else {    	
    		result = getByteArray(songEntryPrefix + fileName(name) + songEntryPostfix);
    	}
    	return result;
    }
    
    public static String getSongFile(String name) {
    	return songEntryPrefix + fileName(name) + songEntryPostfix;
    }
    
    /**
     * library.dat is UTF-8 text: a count line, that many flag names, a second count line, then
     * that many song names. The image and music bytes come from the separate per-name entries. The
     * library built here is not cached, so each call reads every resource again.
     */
    public Library getLibrary() {
    	Library result;
    	if (updatedLibrary != null) {
    		result = updatedLibrary;
    	} else {
	    	InputStream in = getInputStream(libraryEntry);
	    	if (in == null) {
	    		return null;
	    	} else {
		    	try {
		    		// load all the resources...
		        	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF8"), 8192);
	                int count = Integer.parseInt(bufferedReader.readLine());
	                List<String> flagNames = new ArrayList<String>();
	                for (int i = 0; i < count; i++) {
	                	String name = bufferedReader.readLine();
	                	flagNames.add(name);
	                }
	                int countSong = Integer.parseInt(bufferedReader.readLine());
	                List<String> songNames = new ArrayList<String>();
	                for (int i = 0; i < countSong; i++) {
	                	String name = bufferedReader.readLine();
	                	songNames.add(name);
	                }
	        		bufferedReader.close();
	        		in.close();
	        		// The index stream is already closed here. Because updatedLibrary is null on
	        		// this path, each getFlag and getSong call opens the zip again and reads that
	        		// name's entry.
	        		result = new Library();
	        		for (int i = 0; i < flagNames.size(); i++) {
	        			String name = flagNames.get(i);
	        			byte[] flag = getFlag(name);
	        			result.putFlag(name, flag);
	        		}
	        		for (int i = 0; i < songNames.size(); i++) {
	        			String name = songNames.get(i);
	        			byte[] song = getSong(name);
	        			result.putSong(name, song);
	        		}
			 	} catch (IOException e) {
			 		result = null;
				}
	    	}
    	}
    	return result;
    }
    
    public void setLibrary(Library library) {
    	this.updatedLibrary = library;
    }
    
    /**
     * Returns translated messages, and an empty list means the package passed every check. The
     * flag and song usage checks run only when both the map and the library are available.
     */
    public List<String> verify() {
    	// is map valid?
    	List<String> errors = new ArrayList<String>();
    	Map map = getMap();
    	if (map == null) {
    		errors.add(Translator.getString("error.NoMapData[i18n]: No map data."));
    	} else {
    		errors.addAll(map.verify());
    	}
    	if (getThumb() == null) {
    		errors.add(Translator.getString("error.NoThumbnailDefined[i18n]: No thumbnail image defined."));
    	}
    	if (getPreview() == null) {
    		errors.add(Translator.getString("error.NoPreviewDefined[i18n]: No preview image defined."));
    	}
    	if (getImage() == null) {
    		errors.add(Translator.getString("error.NoMapImageDefined[i18n]: No map image defined."));
    	}
    	// is the game data used?
    	Library library = getLibrary();
    	if (library == null) {
    		errors.add(Translator.getString("error.NoLibraryData[i18n]: No library data."));
    	} else if (map != null) {
	    	// Starts with every library name. Each name used by any scenario is removed, so what
	    	// remains is reported as unused. Duplicates across scenarios are harmless because
	    	// removal from a set is idempotent.
	    	Set<String> unusedFlags = new HashSet<String>(library.getFlagNames());
	    	Set<String> unusedSongs = new HashSet<String>(library.getSongNames());
	    	ScenarioList scenarios = map.getScenarioList();
	    	for (int i = 0; i < scenarios.size(); i++) {
	    		Scenario scenario = scenarios.get(i);
	    		List<String> entityNames = scenario.getEntityNames();
	    		for (int k = 0; k < entityNames.size(); k++) {
	    			String name = entityNames.get(k);
			    	// A name is checked through getFlag, so it counts as present only if the
			    	// in-memory library, or the file when none is held, has bytes for it.
			    	if (getFlag(name) == null) {
			    		errors.add(Translator.getString("error.FlagMissing[i18n]: Flag missing: \"{0}\".", name));
			    	}
		    		unusedFlags.remove(name);
		    	}
		    	SongList songs = scenario.getSongs();
		    	for (int k = 0; k < songs.size(); k++) {
		    		Song song = songs.get(k);
			    	if (getSong(song.getName()) == null) {
			    		errors.add(Translator.getString("error.SongMissing[i18n]: Song missing: \"{0}\".", song.getName()));
			    	}
		    		unusedSongs.remove(song.getName());		    		
		    	}
	    	}
	    	for (String flag: unusedFlags) {
	    		errors.add(Translator.getString("error.EntityNotUsed[i18n]: Empire not used: \"{0}\".", flag));
	    	}
	    	for (String song: unusedSongs) {
	    		errors.add(Translator.getString("error.SongNotUsed[i18n]: Song not used: \"{0}\".", song));	    		
	    	}
    	}
    	return errors;
    }
    
    /**
     * Deletes every flag and song that no scenario refers to. It expects both getMap and
     * getLibrary to return non-null. Storing the pruned library through setLibrary makes it the
     * in-memory library, so the next save writes the reduced set.
     */
    public void clean() {
    	Map map = getMap();
    	Library library = getLibrary();
    	Set<String> unusedFlags = new HashSet<String>(library.getFlagNames());
    	Set<String> unusedSongs = new HashSet<String>(library.getSongNames());
    	ScenarioList scenarios = map.getScenarioList();
    	for (int i = 0; i < scenarios.size(); i++) {
    		Scenario scenario = scenarios.get(i);
    		List<String> entityNames = scenario.getEntityNames();
    		for (int k = 0; k < entityNames.size(); k++) {
    			String name = entityNames.get(k);
	    		unusedFlags.remove(name);
	    	}
	    	SongList songs = scenario.getSongs();
	    	for (int k = 0; k < songs.size(); k++) {
	    		Song song = songs.get(k);
	    		unusedSongs.remove(song.getName());		    		
	    	}
    	}
    	for (String flag: unusedFlags) {
    		library.delFlag(flag);
    	}
    	for (String song: unusedSongs) {
    		library.delSong(song);	    		
    	}
    	this.setLibrary(library);
    }
    
    /**
     * Long.MAX_VALUE as the limit means the whole entry is read.
     */
    private byte[] getByteArray(String filename) {
    	return getByteArray(filename, Long.MAX_VALUE);
    }
    
    /**
     * Opens the zip, copies at most maxSize bytes of the named entry into a new array, and always
     * closes the zip in the finally block. Returns null when there is no file or entry, when the
     * size is unknown, or on any IOException.
     */
    private byte[] getByteArray(String filename, long maxSize) {
    	byte result[] = null;
    	if (file == null) {
    		return null;
    	}
    	ZipFile zFile = null;
    	try {
	    	zFile = new ZipFile(file);
	        ZipEntry zEntry = zFile.getEntry(filename);
	        if (zEntry == null) {
	        	return null;
	        }
	    	// getSize returns -1 when the archive does not record the size. That stays negative
	    	// after min and leads to null rather than a partial read.
	    	long size = zEntry.getSize();
	    	size = Math.min(size, maxSize);	        	
	        if (size < 0) {
	        	return null;
	        }
	        int pos = 0;
	        int len = (int)size;
	        result = new byte[len]; 
	        InputStream in = zFile.getInputStream(zEntry);
	        // A single read may return fewer bytes than requested, so the loop advances pos until
	        // the buffer is full or the stream ends. With len 24, a first read of 10 moves pos to
	        // 10, and a second read of 14 equals len-pos and stops the loop.
	        while (true) {
	        	int read = in.read(result, pos, len-pos);
	        	if (read == -1) {
	        		break;
	        	}
	        	if (len-pos == read) {
	        		break;
	        	} else {
	        		pos += read;
	        	}
	        }
	        in.close();
    	} catch (IOException exception) {
    		// we have nothing...
    		result = null;
    	} finally {
    		if (zFile != null) {
    			try {
    				zFile.close();
    			} catch (IOException exception) {
    				// nothing more to release
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Unlike getByteArray, this leaves the zip open for streaming. The returned stream owns the
     * ZipFile, and closing it closes the zip too, so the caller must close it. If the entry is
     * missing, the zip is closed at once and null is returned.
     */
    private InputStream getInputStream(String filename) {
    	InputStream result = null;
    	if (file != null) {
			try {
		    	final ZipFile zFile = new ZipFile(file);
		        ZipEntry zEntry = zFile.getEntry(filename);
		        if (zEntry != null) {
		        	result = new FilterInputStream(zFile.getInputStream(zEntry)) {
		        		@Override
		        		public void close() throws IOException {
		        			try {
		        				super.close();
		        			} finally {
		        				zFile.close();
		        			}
		        		}
		        	};
		        } else {
		        	zFile.close();
		        }
			} catch (IOException exception) {
				// we have nothing...
			}    		
    	}
    	return result;
    }
    
    /**
     * Overwrites the current backing file; see save(File).
     */
    public void save() throws IOException {
    	save(file);
    }
    
    public void save(File file) throws IOException {
    	if (file == null) {
    		throw new IOException("error.NoFileSelected[i18n]: No file selected."); 
    	}
    	// Everything is written next to the target first, so a failure part-way leaves the
    	// existing file untouched.
    	File tempFile = new File(file.getAbsolutePath() + "~temp");
    	FileOutputStream fileOut = new FileOutputStream(tempFile);
    	ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fileOut));
    	// write the map:
    	Map map = getMap();
    	if (map != null) {
			out.putNextEntry(new ZipEntry(mapEntry));
			MapLoader.save(out, map);
			out.closeEntry();
    	} else {
    		// Reached when there is no map in memory and map.dat could not be parsed. Saving would
    		// silently drop the map, so the temporary file is removed and the save is refused.
    		InputStream in = getInputStream(mapEntry);
    		if (in != null) {
    			// the file holds a map that could not be loaded: keep the file as it is
    			in.close();
    			out.close();
    			tempFile.delete();
    			throw new IOException("error.NoMapData[i18n]: No map data.");
    		}
    	}
		// write map thumbnail image:
		byte[] thumb = getThumb();
		if (thumb != null) {
			out.putNextEntry(new ZipEntry(mapThumbEntry));
			out.write(thumb, 0, thumb.length);			
			out.closeEntry();
		}
		// write map preview image:
		byte[] preview = getPreview();
		if (preview != null) {
			out.putNextEntry(new ZipEntry(mapPreviewEntry));
			out.write(preview, 0, preview.length);			
			out.closeEntry();
		}
		// write map region image:
		byte[] image = getImage();
		if (image != null) {
			out.putNextEntry(new ZipEntry(mapImageEntry));
			out.write(image, 0, image.length);			
			out.closeEntry();
		}
		// When nothing is held in memory, this reads every flag and song from the old file so that
		// they are copied into the new archive.
		Library library = getLibrary();
    	if (library != null) {	
    		// write library resources:
			out.putNextEntry(new ZipEntry(libraryEntry));
        	// The writer is flushed but not closed, because closing it would close the zip stream
        	// and prevent the entries that follow from being written.
        	BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(out, "UTF8"));
			List<String> flagNames = library.getFlagNames();
        	bufferedWriter.write(flagNames.size() + "\n");
			for (int i = 0; i < flagNames.size(); i++) {
				bufferedWriter.write(flagNames.get(i) + "\n");
			}
			List<String> songNames = library.getSongNames();
        	bufferedWriter.write(songNames.size() + "\n");
			for (int i = 0; i < songNames.size(); i++) {
				bufferedWriter.write(songNames.get(i) + "\n");
			}
			bufferedWriter.flush();
			out.closeEntry();
        	// write flag images:
			for (int i = 0; i < flagNames.size(); i++) {
				String name = flagNames.get(i);
				byte[] flag = library.getFlag(name);
		    	if (flag != null) {
					out.putNextEntry(new ZipEntry(flagEntryPrefix + fileName(name) + flagEntryPostfix));
					out.write(flag, 0, flag.length);
					out.closeEntry();
		    	}
			}
        	// write song music:
			for (int i = 0; i < songNames.size(); i++) {
				String name = songNames.get(i);
				byte[] song = library.getSong(name);
		    	if (song != null) {
					out.putNextEntry(new ZipEntry(songEntryPrefix + fileName(name) + songEntryPostfix));
					out.write(song, 0, song.length);
					out.closeEntry();
		    	}
			}
    	}
    	out.flush();
		out.close();
		fileOut.close();
		// drop the cached data, it is now stored in the file:
		updatedMap = null;
		updatedThumb = null;
		updatedPreview = null;
		updatedImage = null;
		updatedLibrary = null;
		// perform garbage collection so that we hopefully can move/rename the file:
		System.gc();
		// rename old file:
		if (file.exists()) {
			// The old file is kept as "~bakup", and any earlier backup is deleted first because
			// renameTo cannot overwrite it. A delete or rename that fails ends the save with an
			// IOException.
			File backupFile = new File(file.getAbsolutePath() + "~bakup");
			if (backupFile.exists()) {
				if (!backupFile.delete()) throw new IOException("error.FileNotReplaced[i18n]: File could not be replaced.");
			}
			if (!file.renameTo(backupFile)) throw new IOException("error.FileNotReplaced[i18n]: File could not be replaced.");
		}
		// After the old file has been renamed to the backup, the temporary file takes the target's
		// name. If this rename fails, the data remains in the "~temp" file and the previous
		// version in "~bakup".
		if (!tempFile.renameTo(file)) throw new IOException("error.FileNotReplaced[i18n]: File could not be replaced.");
		System.gc();
		// update file itself:
		this.file = file;
    }
    
    /**
     * Lowercases the name, turns whitespace into underscores, and replaces every character outside
     * a–z, 0–9 and underscore with an underscore, keeping the length per character. For example,
     * "New York!" becomes "new_york_" and "Ñandú" becomes "_and_".
     */
    private static String fileName(String name) {
    	// filters unsupported characters:
    	String result = name.toLowerCase().replaceAll("\\s", "_"); // replaces whitespace characters with underscore
    	StringBuilder str = new StringBuilder();
    	String valid = "abcdefghijklmnopqrstuvwxyz0123456789_";
    	for (int i = 0; i < result.length(); i++) {
    		char c = result.charAt(i);
    		boolean ok = false;
    		for (int k = 0; k < valid.length(); k++) {
    			if (c == valid.charAt(k)) {
    				ok = true;
    			}
    		}
    		if (ok) {
    			str.append(c);
    		} else {
    			str.append("_");
    		}
    	}
    	return str.toString();
    }
     
}
