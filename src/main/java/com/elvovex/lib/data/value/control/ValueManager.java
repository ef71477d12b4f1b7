/*
 * Pairs a value control with the user manager, both set once by the constructor and kept in
 * private fields.
 */
package com.elvovex.lib.data.value.control;

import com.elvovex.lib.role.user.control.UserManager;

/**
 * The entries of a value statistic.
 */
public class ValueManager {

	private ValueControl control;
	private UserManager userManager;

	public ValueManager(ValueControl control, UserManager userManager) {
		this.control = control;
		this.userManager = userManager;
	}

}
