/*
 * Pairs an honor control with the user manager, both set once by the constructor and kept in
 * private fields.
 */
package com.elvovex.lib.data.honor.control;

import com.elvovex.lib.role.user.control.UserManager;

/**
 * The entries of an honor statistic.
 */
public class HonorManager {

	private HonorControl control;
	private UserManager userManager;

	public HonorManager(HonorControl control, UserManager userManager) {
		this.control = control;
		this.userManager = userManager;
	}

}
