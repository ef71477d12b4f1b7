package com.elvovex.lib.role.uber.control;

import com.elvovex.lib.comm.wall.control.WallControl;
import com.elvovex.lib.role.user.control.UserManager;

/**
 * The client's view of the whole universe (across realms): its users and its wall.
 */
public class UberManager {

	/**
	 * Typed as Object and may be null, since there is no universe control type yet.
	 */
	private Object control;
	private UserManager userManager;
	private WallControl wallControl;

	/**
	 * @param control The universe control (none yet: null).
	 * @param userManager The user manager.
	 * @param wallControl The universe's wall.
	 */
	public UberManager(Object control, UserManager userManager, WallControl wallControl) {
		this.control = control;
		this.userManager = userManager;
		this.wallControl = wallControl;
	}

}
