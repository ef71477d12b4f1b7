package com.elvovex.lib.role.user.control;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * Tells whether a logon is valid (logged on and enabled), optionally with the given permissions.
 */
public interface UserValidator {

	/**
	 * False for a logon that is not logged on or not enabled.
	 */
	boolean valid(Logon logon) throws IOException;

	/**
	 * Also checks the given restrictions.
	 */
	boolean valid(Logon logon, BitGroup restrictions) throws IOException;

}
