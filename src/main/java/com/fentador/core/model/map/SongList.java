package com.fentador.core.model.map;

import java.util.ArrayList;

/**
 * A list of songs.
 */
@SuppressWarnings("serial")
public class SongList extends ArrayList<Song> {

}
