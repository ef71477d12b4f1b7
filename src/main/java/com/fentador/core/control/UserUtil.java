package com.fentador.core.control;

/**
 * The bits of a user's notification setting: whether mail may be sent at all, and for which game
 * news.
 */
public final class UserUtil {

	public static int NOTIFICATION_BIT_TARGET_EMAIL = 0;
	public static int NOTIFICATION_BIT_PRIVATE_MESSAGES = 1;
	public static int NOTIFICATION_BIT_GAME_START = 2;
	public static int NOTIFICATION_BIT_GAME_TURN = 3;

	private UserUtil() {
	}

}
