/*
 * Reads the player's settings as booleans from one private preferences file and fetches that file
 * again on each call. A key that was never written reads as true.
 */
package com.fentador.android.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings, kept in the app's preferences; OptionActivity changes them.
 */
public final class Settings {

	/**
	 * Name of the preferences and the keys of each setting.
	 */
	public static final String PREFERENCES = "settings";
	public static final String FULL_SCREEN = "full_screen";
	public static final String PLAY_AUDIO = "play_audio";
	public static final String PLAY_MUSIC = "play_music";
	public static final String CONFIRM_END_TURN = "confirm_end_turn";

	private Settings() {
		// not used
	}

	/**
	 * Configuration.updateSubscription() reads its subscription flag from this same file, because
	 * both use PREFERENCES in private mode.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean isFullScreen(Context context) {
		// Because a missing key reads as true, a fresh install starts with full screen, audio,
		// music and the end turn confirmation all on.
		return getPreferences(context).getBoolean(FULL_SCREEN, true);
	}

	public static boolean isPlayAudio(Context context) {
		return getPreferences(context).getBoolean(PLAY_AUDIO, true);
	}

	public static boolean isPlayMusic(Context context) {
		return getPreferences(context).getBoolean(PLAY_MUSIC, true);
	}

	public static boolean isConfirmEndTurn(Context context) {
		return getPreferences(context).getBoolean(CONFIRM_END_TURN, true);
	}
}
