/*
 * Plays a list of songs from the map's asset folder in a loop, with one MediaPlayer at a time.
 * play opens the current song lazily, pause keeps the player and its position, and release frees
 * it. When a song ends, onCompletion frees the player, moves to the next index and plays again.
 * The public methods are synchronized, so completion and calls from the screen do not interleave.
 */
package com.fentador.android.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.fentador.core.model.map.SongList;
import com.fentador.core.store.MapFile;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plays a scenario's songs one after the other, in a loop; each song is a file (named as in the map
 * file) in the map's asset folder. Created paused.
 */
public class SongListPlayer implements MediaPlayer.OnCompletionListener {

	private static Logger logger = Logger.getLogger("com.fentador.android");

	private final Context context;
	private final long mapId;
	private final SongList songs;
	private int index;
	private MediaPlayer player;

	public SongListPlayer(Context context, long mapId, SongList songs) {
		this.context = context;
		this.mapId = mapId;
		this.songs = songs;
	}

	public synchronized void play() {
		if (player == null) {
			open();
		}
		// open leaves player null when the list is empty or the file fails, so nothing starts.
		if (player != null) {
			player.start();
		}
	}

	public synchronized void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public synchronized void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public synchronized void onCompletion(MediaPlayer finished) {
		release();
		// Wraps around: with 3 songs the index goes 0, 1, 2, 0.
		index = (index + 1) % songs.size();
		play();
	}

	private void open() {
		if (songs.size() > 0) {
			try {
				AssetFileDescriptor file = context.getAssets().openFd("map_" + mapId + "/" + MapFile.getSongFile(songs.get(index).getName()));
				player = new MediaPlayer();
				player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The descriptor may be closed once setDataSource has returned.
				file.close();
				player.setOnCompletionListener(this);
				player.prepare();
			} catch (IOException e) {
				logger.log(Level.WARNING, "Cannot play song.", e);
				// A failed song frees the player, so the next play tries to open it again.
				release();
			}
		}
	}
}
