/*
 * Stores named binary flags and songs in two separate maps keyed by name, so a flag and a song may
 * share a name without clashing, and putting an existing name replaces its bytes.
 */
package com.fentador.core.model.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The flags (by empire name) and songs (by song name) a map file carries, in the order added.
 */
public class Library {

	/**
	 * LinkedHashMap keeps names in first-added order; putting a name again keeps its old position.
	 */
	private LinkedHashMap<String, byte[]> flags = new LinkedHashMap<String, byte[]>();
	private LinkedHashMap<String, byte[]> songs = new LinkedHashMap<String, byte[]>();

	/**
	 * Returns the stored array itself, so changes to it change the library; an unknown name gives
	 * null.
	 */
	public byte[] getFlag(String name) {
		return flags.get(name);
	}

	public void putFlag(String name, byte[] flag) {
		flags.put(name, flag);
	}

	public void delFlag(String name) {
		flags.remove(name);
	}

	/**
	 * Returns a new list, so callers may delete flags while walking the names.
	 */
	public List<String> getFlagNames() {
		return new ArrayList<String>(flags.keySet());
	}

	public byte[] getSong(String name) {
		return songs.get(name);
	}

	public void putSong(String name, byte[] song) {
		songs.put(name, song);
	}

	public void delSong(String name) {
		songs.remove(name);
	}

	public List<String> getSongNames() {
		return new ArrayList<String>(songs.keySet());
	}

}
