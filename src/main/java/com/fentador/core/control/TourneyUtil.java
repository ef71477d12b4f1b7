/*
 * Reads and writes tourney state packed into three semicolon-separated strings on Tourney:
 * parameter holds free;advancing, progress holds round;next-round timestamp or "-", and setting
 * holds players;turnTime;updateEarly;mapId. Each getter splits its string and falls back to 0,
 * false or null when the string is null or too short. Each setter re-reads the sibling fields
 * through those getters and rewrites the whole string through the matching build method. Match
 * names follow the "T<id> R<round> G<number>" pattern from buildName.
 */
package com.fentador.core.control;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.play.mode.model.tourney.Tourney;

public final class TourneyUtil {

	public static int CONDITION_BIT_CLOSED = 0;
	public static int CONDITION_BIT_ENDED = 1;
	
	public static int PLAYER_STATUS_BIT_PLAYING = 0;
	public static int PLAYER_STATUS_BIT_ELIMINATED = 1;
	
	
	private TourneyUtil() {
	}

	
	/**
	 * Parses the digits between the first 'R' and the next space: "T12 R3 G4" gives substring(5,
	 * 6) = "3". If no space follows the round, indexOf returns -1 and substring throws.
	 */
	public static int getRound(String matchName) {
		int roundIndex = matchName.indexOf("R");
		int separator = matchName.indexOf(" ", roundIndex);
		return Integer.parseInt(matchName.substring(roundIndex+1, separator));
	}
	
	public static String buildName(long tourneyId, int round, int number) {
		return "T" + tourneyId + " R" + round + " G" + number;
	}
	
	
	public static boolean isFree(Tourney tourney) {
		boolean free = false;
		String parameter = tourney.getParameter();
		if (parameter != null) {
			String[] values = parameter.split(";");
			if (values.length >= 1) {
				// Any value above zero counts as free, and a non-numeric value throws
				// NumberFormatException.
				free = Integer.parseInt(values[0]) > 0;
			}
		}
		return free;
	}

	public static void setFree(Tourney tourney, boolean free) {
		tourney.setParameter(buildParameter(free, getAdvancing(tourney)));
	}

	
	public static int getAdvancing(Tourney tourney) {
		int advancing = 0;
		String parameter = tourney.getParameter();
		if (parameter != null) {
			String[] values = parameter.split(";");
			if (values.length >= 2) {
				advancing = Integer.parseInt(values[1]);
			}
		}
		return advancing;
	}

	public static void setAdvancing(Tourney tourney, int advancing) {
		tourney.setParameter(buildParameter(isFree(tourney), advancing));
	}


	public static String buildParameter(boolean free, int advancing) {
		return (free ? 1 : 0) + ";" + advancing;
	}

	
	
	public static int getRound(Tourney tourney) {
		int round = 0;
		String progress = tourney.getProgress();
		// Without a ';' the round is 0, even if the string holds a number.
		if (progress != null && progress.indexOf(';') >= 0) {
			round = Integer.parseInt(progress.substring(0, progress.indexOf(';')));
		}
		return round;
	}
	
	public static void setRound(Tourney tourney, int round) {
		// When no progress is stored yet, getNextRound returns the current time, so the first
		// setRound also records now as the next round.
		tourney.setProgress(buildProgress(round, getNextRound(tourney)));
	}

	public static DateTime getNextRound(Tourney tourney) {
		// next turn time
		DateTime nextRound = null;
		String progress = tourney.getProgress();
		
		if (progress != null && progress.indexOf(';') >= 0) {
			String nextTimeText = progress.substring(progress.indexOf(';') + 1);
			if (!nextTimeText.equals("-")) {
				nextRound = new DateTime(Long.parseLong(nextTimeText));
			}
		} else {
			// no progress stored yet: next round is now
			nextRound = new DateTime();
		}
		return nextRound;
	}
	
	public static void setNextRound(Tourney tourney, DateTime nextRound) {
		tourney.setProgress(buildProgress(getRound(tourney), nextRound));
	}

	
	public static String buildProgress(int round, DateTime nextRound) {
		// A null nextRound is stored as "-", which getNextRound reads back as null; for example,
		// buildProgress(2, null) gives "2;-".
		return round + ";" + (nextRound == null ? "-" : nextRound.getTimestamp());
	}


	public static long getMap(Tourney tourney) {
		long mapId = 0;
		String setting = tourney.getSetting();
		if (setting != null) {
			String[] values = setting.split(";");
			if (values.length >= 4) {
				mapId = Long.parseLong(values[3]);
			}
		}
		return mapId;
	}
	
	public static void setMap(Tourney tourney, long mapId) {
		tourney.setSetting(buildSetting(mapId, getPlayers(tourney), getTurnTime(tourney), isUpdateEarly(tourney)));
	}

	
	public static int getPlayers(Tourney tourney) {
		int players = 0;
		String setting = tourney.getSetting();
		if (setting != null) {
			String[] values = setting.split(";");
			if (values.length >= 1) {
				players = Integer.parseInt(values[0]);
			}
		}
		return players;
	}
	
	public static void setPlayers(Tourney tourney, int players) {
		tourney.setSetting(buildSetting(getMap(tourney), players, getTurnTime(tourney), isUpdateEarly(tourney)));
	}


	
	public static int getTurnTime(Tourney tourney) {
		int turnTime = 0;
		String setting = tourney.getSetting();
		if (setting != null) {
			String[] values = setting.split(";");
			if (values.length >= 2) {
				turnTime = Integer.parseInt(values[1]);
			}
		}
		return turnTime;
	}
	
	public static void setTurnTime(Tourney tourney, int turnTime) {
		tourney.setSetting(buildSetting(getMap(tourney), getPlayers(tourney), turnTime, isUpdateEarly(tourney)));
	}

	
	public static boolean isUpdateEarly(Tourney tourney) {
		boolean updateEarly = false;
		String setting = tourney.getSetting();
		if (setting != null) {
			String[] values = setting.split(";");
			if (values.length >= 3) {
				// Any non-zero value reads as true, though buildSetting only writes '1' or '0'.
				updateEarly = Integer.parseInt(values[2]) != 0;
			}
		}
		return updateEarly;
	}
	
	public void setUpdateEarly(Tourney tourney, boolean updateEarly) {
		tourney.setSetting(buildSetting(getMap(tourney), getPlayers(tourney), getTurnTime(tourney), updateEarly));
	}

	
	public static String buildSetting(long mapId, int players, int turnTime, boolean updateEarly) {
		// Storage order differs from argument order: buildSetting(42, 4, 300, true) gives
		// "4;300;1;42", and getMap reads index 3 to get 42 back.
		return players + ";" + turnTime + ";" + (updateEarly ? '1' : '0') + ";" + mapId;
	}

	
}
