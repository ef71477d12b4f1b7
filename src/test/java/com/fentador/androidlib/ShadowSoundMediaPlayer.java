package com.fentador.androidlib;

import android.media.MediaPlayer;

import java.io.IOException;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's media player (set in robolectric.properties), which plays only what a test
 * told it of: here it knows every sound the app opens, the music of the menu and of the maps.
 */
@Implements(MediaPlayer.class)
public class ShadowSoundMediaPlayer extends ShadowMediaPlayer {

	@Override
	public void setDataSource(DataSource dataSource) throws IOException {
		// Without MediaInfo for a source, Robolectric's shadow refuses it; registering an empty
		// one lets every sound open, and media info a test already set is kept.
		if (getMediaInfo(dataSource) == null) {
			addMediaInfo(dataSource, new MediaInfo());
		}
		super.setDataSource(dataSource);
	}
}
