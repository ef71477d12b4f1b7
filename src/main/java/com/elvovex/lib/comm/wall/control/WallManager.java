/*
 * Binds a WallControl to one ref fixed at construction, so views call it without passing the id.
 * Only appending needs credentials, and it fetches the Logon from the UserManager on each call.
 * Reading the list and the size sends no Logon.
 */
package com.elvovex.lib.comm.wall.control;

import com.elvovex.lib.comm.wall.model.WallMessageList;
import com.elvovex.lib.role.user.control.UserManager;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * The wall of one thing (a game, a clan, ...), known by its id.
 */
public class WallManager {

	private WallControl control;
	private UserManager userManager;
	private long ref;

	public WallManager(WallControl control, UserManager userManager, long ref) {
		this.control = control;
		this.userManager = userManager;
		this.ref = ref;
	}

	public Account getAccount() {
		return userManager.getAccount();
	}

	public WallMessageList getMessageList(long start, long limit) throws IOException {
		return control.getMessageList(ref, start, limit);
	}

	public long getMessageSize() throws IOException {
		return control.getMessageSize(ref);
	}

	public void appendMessage(String text) throws IOException {
		control.appendMessage(userManager.getLogon(), ref, text);
	}

}
