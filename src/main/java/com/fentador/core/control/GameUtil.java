/*
 * Static helpers that read and write two semicolon-separated strings on a Game: progress as
 * "turn;timestamp" and setting as "players;seconds;update;map". Each setter reads the other fields
 * back through their getters and rebuilds the whole string, so only one field changes. Missing
 * fields read as 0, false or a new DateTime.
 */
package com.fentador.core.control;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.play.game.model.Game;

public final class GameUtil {
	
	// MEMBERS
	
	public static int CONDITION_BIT_CLOSED = 0;
	public static int CONDITION_BIT_ENDED = 1;
	public static int CONDITION_BIT_RATED = 2;
	
	public static int PLAYER_STATUS_BIT_PLAYING = 0;
	public static int PLAYER_STATUS_BIT_ELIMINATED = 1;
	
	public static int FILTER_NOT_STARTED = 0;
	public static int FILTER_RUNNING = 1;
	public static int FILTER_LESS_THAN_1_HOUR = 2;
	public static int FILTER_MORE_THAN_1_HOUR = 3;

	// LOGIC
	
	private GameUtil() {
		// not to be instantiated
	}
	
	public static int getTurn(Game game) {
		String progress = game.getProgress();
		// Takes the text before the first semicolon. For example, "12;5000" gives 12, while null
		// or text without a semicolon gives 0.
		return (progress == null || progress.indexOf(';') < 0 ? 0 : Integer.parseInt(progress.substring(0, progress.indexOf(';'))));
	}
	
	public static void setTurn(Game game, int turn) {
		// Keeps the stored next-turn time and replaces only the turn number.
		game.setProgress(buildProgress(turn, getNextTurn(game)));
	}

	public static DateTime getNextTurn(Game game) {
		String progress = game.getProgress();
		// Parses everything after the first semicolon as a timestamp. For example, "12;5000" gives
		// 5000.
		return (progress == null || progress.indexOf(';') < 0 ? new DateTime() : new DateTime(Long.parseLong(progress.substring(progress.indexOf(';') + 1))));
	}

	public static void setNextTurn(Game game, DateTime time) {
		game.setProgress(buildProgress(getTurn(game), time));
	}
	
	public static String buildProgress(int turn, DateTime time) {
		// A null time is replaced with a new DateTime before its timestamp is written.
		return "" + turn + ";" + (time != null ? time : new DateTime()).getTimestamp();
	}
	
	// SETTINGS
	
	public static long getMap(Game game) {
		long map = 0;
		String setting = game.getSetting();
		if (setting != null) {
			String[] value = setting.split(";");
			// The map is the fourth field. For example, "4;3600;1;17" gives map 17, 4 players,
			// 3600 seconds and update true.
			if (value.length >= 4) {
				map = Long.parseLong(value[3]);
			}
		}
		return map;
	}
	
	public static void setMap(Game game, long map) {
		game.setSetting(buildSetting(map, getPlayers(game), getTurnTime(game), isUpdateEarly(game)));
	}
	
	public static int getPlayers(Game game) {
		int players = 0;
		String setting = game.getSetting();
		if (setting != null) {
			String[] value = setting.split(";");
			if (value.length >= 1) {
				players = Integer.parseInt(value[0]);
			}
		}
		return players;
	}

	public static void setPlayers(Game game, int players) {
		game.setSetting(buildSetting(getMap(game), players, getTurnTime(game), isUpdateEarly(game)));
	}
	
	public static int getTurnTime(Game game) {
		int seconds = 0;
		String setting = game.getSetting();
		if (setting != null) {
			String[] value = setting.split(";");
			if (value.length >= 2) {
				seconds = Integer.parseInt(value[1]);
			}
		}
		return seconds;
	}

	public static void setTurnTime(Game game, int seconds) {
		game.setSetting(buildSetting(getMap(game), getPlayers(game), seconds, isUpdateEarly(game)));
	}

	public static boolean isUpdateEarly(Game game) {
		boolean update = false;
		String setting = game.getSetting();
		if (setting != null) {
			String[] value = setting.split(";");
			if (value.length >= 3) {
				// Any nonzero value in the third field counts as true.
				update = Integer.parseInt(value[2]) != 0;
			}
		}
		return update;
	}

	public void setUpdateEarly(Game game, boolean update) {
		game.setSetting(buildSetting(getMap(game), getPlayers(game), getTurnTime(game), update));
	}

	public static String buildSetting(long map, int players, int seconds, boolean update) {
		// The field order here must match the indexes the getters read: 0 players, 1 seconds, 2
		// update, 3 map.
		return "" + players + ";" + seconds + ";" + (update ? "1" : "0") + ";" + map;
	}
	
}
