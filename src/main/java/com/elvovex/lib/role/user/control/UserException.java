package com.elvovex.lib.role.user.control;

/**
 * A refused user request; the message is an i18n key followed by the English text.
 */
@SuppressWarnings("serial")
public class UserException extends Exception {

	/**
	 * The message is an i18n key, a colon, then the English text, as in the refusals UserLogic
	 * raises.
	 */
	public UserException(String message) {
		super(message);
	}

}
