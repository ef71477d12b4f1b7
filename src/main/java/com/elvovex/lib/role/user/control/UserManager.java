package com.elvovex.lib.role.user.control;

import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.model.Reference;

import java.io.IOException;

/**
 * The client's user: logs on through the user control and keeps the logon for the other managers.
 */
public class UserManager {

	/**
	 * Set once here; every call of this manager goes through this control.
	 */
	private UserControl control;
	/**
	 * Null while not logged on; set only by login and cleared only by logout.
	 */
	private Logon logon;

	public UserManager(UserControl control) {
		this.control = control;
	}

	public UserControl getControl() {
		return control;
	}

	/** Returns the current logon or null if not logged on. */
	public Logon getLogon() {
		return logon;
	}

	/** Returns the logged on account or null if not logged on. */
	public Account getAccount() {
		return (logon != null) ? logon.getAccount() : null;
	}

	/** Returns the account with the given username or null if there is none. */
	public Account getAccount(String username) throws IOException {
		// Passes the current logon even when it is null, leaving the control to decide.
		return control.getAccount(logon, username);
	}

	/** Creates a new account. */
	public void create(String username, String password, String email) throws UserException, IOException {
		control.create(username, password, email, null, new Reference());
	}

	/** Logs on. */
	public Logon login(String username, String password) throws UserException, IOException {
		// If the control throws, the assignment is skipped and the previous logon is kept.
		logon = control.login(username, password, new Reference());
		return logon;
	}

	/** Logs off. */
	public void logout() throws UserException, IOException {
		if (logon != null) {
			control.logout(logon);
			// Cleared only after the control's logout returns; if it throws, the logon stays set.
			logon = null;
		}
	}

}
