/*
 * Client manager for the tourney mode that keeps a tourney-typed control and a mode wall control
 * alongside what ModeManager already holds.
 */
package com.elvovex.lib.play.mode.control.impl.tourney;

import com.elvovex.lib.comm.wall.control.WallControl;
import com.elvovex.lib.data.note.control.NoteControl;
import com.elvovex.lib.play.mode.control.ModeManager;
import com.elvovex.lib.role.user.control.UserManager;

/**
 * Client side manager of the tourney mode; the mode wall holds the tourneys' walls.
 */
public class TourneyManager extends ModeManager {

	/**
	 * The same object passed to the superclass, typed as TourneyControl for tourney-only requests.
	 */
	private TourneyControl control;
	private WallControl modeWallControl;

	public TourneyManager(TourneyControl control, UserManager userManager, WallControl gameWallControl, NoteControl gameNoteControl, WallControl modeWallControl) {
		super(control, userManager, gameWallControl, gameNoteControl);
		this.control = control;
		this.modeWallControl = modeWallControl;
	}
}
