package com.elvovex.lib.data.asset.control;

import com.elvovex.lib.comm.vote.control.VoteControl;
import com.elvovex.lib.comm.wall.control.WallControl;
import com.elvovex.lib.data.count.control.CountControl;
import com.elvovex.lib.role.user.control.UserManager;

/**
 * The assets of one kind (e.g. maps) for the signed in user, with their walls, votes and counts.
 */
public class AssetManager {

	/**
	 * Access to the assets themselves; walls, votes and counts go through their own controls.
	 */
	private AssetControl control;
	private UserManager userManager;
	private WallControl wallControl;
	private VoteControl voteControl;
	private CountControl countControl;

	/**
	 * Only stores the given collaborators; none of them is checked for null here.
	 */
	public AssetManager(AssetControl control, UserManager userManager, WallControl wallControl, VoteControl voteControl, CountControl countControl) {
		this.control = control;
		this.userManager = userManager;
		this.wallControl = wallControl;
		this.voteControl = voteControl;
		this.countControl = countControl;
	}

}
