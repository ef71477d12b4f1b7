/*
 * Plays short raw-resource sounds through a SoundPool that allows four at once. Whether sound is
 * on is read from Settings once, at construction. Each resource is loaded on its first play and
 * its sound ID kept in a map. After release the pool is null and playAudio does nothing.
 */
package com.fentador.android.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.fentador.android.control.Settings;
import com.fentador.androidlib.R;

/**
 * Plays the game's short sounds (raw resources), if the settings allow sounds.
 */
public class SoundPlayer {

	private SoundPool pool;
	/**
	 * Maps a raw resource ID to the pool's sound ID.
	 */
	private final SparseIntArray sounds = new SparseIntArray();
	private final Context context;
	private final boolean enabled;

	public SoundPlayer(Context context) {
		this.context = context;
		this.enabled = Settings.isPlayAudio(context);
		this.pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public void playButtonClick() {
		playAudio(R.raw.audio_button_click);
	}

	public void playProvinceSelection() {
		playAudio(R.raw.audio_province_selection);
	}

	public void playBuildSound() {
		playAudio(R.raw.audio_construction);
	}

	/**
	 * Plays a raw resource; each one is loaded on its first use.
	 */
	public synchronized void playAudio(int resource) {
		if (enabled && (pool != null)) {
			// -1 marks a resource not loaded yet.
			int sound = sounds.get(resource, -1);
			if (sound < 0) {
				sound = pool.load(context, resource, 1);
				sounds.put(resource, sound);
			}
			// Plays at full volume on both channels, with no loop and normal rate.
			pool.play(sound, 1f, 1f, 1, 0, 1f);
		}
	}

	public synchronized void release() {
		if (pool != null) {
			pool.release();
			pool = null;
		}
	}
}
