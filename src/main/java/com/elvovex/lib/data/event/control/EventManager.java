/*
 * Pairs an event control with the user manager, both set once by the constructor and kept in
 * private fields.
 */
package com.elvovex.lib.data.event.control;

import com.elvovex.lib.role.user.control.UserManager;

/**
 * The entries of an event statistic.
 */
public class EventManager {

	private EventControl control;
	private UserManager userManager;

	public EventManager(EventControl control, UserManager userManager) {
		this.control = control;
		this.userManager = userManager;
	}

}
