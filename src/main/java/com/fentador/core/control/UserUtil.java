package com.fentador.core.control;

/**
 * The bits of a user's notification setting: whether mail may be sent at all (bit 0), and for which
 * game news (bit 1 is private messages, as the settings screen lists them).
 */
public final class UserUtil {

	/**
	 * These are bit positions, not masks: a setting is on when (value >> bit) & 1 is 1.
	 */
	public static int NOTIFICATION_BIT_TARGET_EMAIL = 0;
	public static int NOTIFICATION_BIT_GAME_START = 2;
	public static int NOTIFICATION_BIT_GAME_TURN = 3;

	private UserUtil() {
	}

}
