/*
 * Holds the clan control, the user manager that keeps the signed-in logon, and the wall and vote
 * controls. All four are set once by the constructor, which does not check them for null, and no
 * getter exposes them.
 */
package com.elvovex.lib.role.clan.control;

import com.elvovex.lib.comm.vote.control.VoteControl;
import com.elvovex.lib.comm.wall.control.WallControl;
import com.elvovex.lib.role.user.control.UserManager;

/**
 * The clans for the signed in user, with their walls and votes.
 */
public class ClanManager {

	private ClanControl control;
	private UserManager userManager;
	private WallControl wallControl;
	private VoteControl voteControl;

	public ClanManager(ClanControl control, UserManager userManager, WallControl wallControl, VoteControl voteControl) {
		this.control = control;
		this.userManager = userManager;
		this.wallControl = wallControl;
		this.voteControl = voteControl;
	}

}
