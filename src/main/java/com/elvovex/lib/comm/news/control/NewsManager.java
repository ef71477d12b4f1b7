/*
 * Holds a NewsControl and a UserManager; getChannel only builds a NewsChannel from the name, with
 * no server call and no existence check.
 */
package com.elvovex.lib.comm.news.control;

import com.elvovex.lib.comm.news.model.NewsChannel;
import com.elvovex.lib.role.user.control.UserManager;

import java.io.IOException;

/**
 * The news for the signed in user.
 */
public class NewsManager {

	private NewsControl control;
	private UserManager userManager;

	public NewsManager(NewsControl control, UserManager userManager) {
		this.control = control;
		this.userManager = userManager;
	}

	public NewsChannel getChannel(String name) {
		return new NewsChannel(name);
	}

}
