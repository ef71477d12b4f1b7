package com.elvovex.lib.cash.order.control;

import com.elvovex.lib.role.user.control.UserManager;

/**
 * Client side manager for orders, acting for the user signed in at the user manager.
 */
public class OrderManager {

	private OrderControl control;
	private UserManager userManager;

	/**
	 * Holds the control and the user manager for calls made for the signed in user.
	 */
	public OrderManager(OrderControl control, UserManager userManager) {
		this.control = control;
		this.userManager = userManager;
	}

}
