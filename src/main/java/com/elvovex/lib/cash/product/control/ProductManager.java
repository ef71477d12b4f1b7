package com.elvovex.lib.cash.product.control;

import com.elvovex.lib.role.user.control.UserManager;

/**
 * Client side manager for products, acting for the user signed in at the user manager.
 */
public class ProductManager {

	private ProductControl control;
	/**
	 * The user signed in here is the one product calls act for.
	 */
	private UserManager userManager;

	/**
	 * Both arguments are kept as given, with no null check.
	 */
	public ProductManager(ProductControl control, UserManager userManager) {
		this.control = control;
		this.userManager = userManager;
	}

}
