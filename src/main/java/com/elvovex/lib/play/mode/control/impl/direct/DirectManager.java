package com.elvovex.lib.play.mode.control.impl.direct;

import com.elvovex.lib.comm.wall.control.WallControl;
import com.elvovex.lib.data.note.control.NoteControl;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.ModeManager;
import com.elvovex.lib.role.user.control.UserManager;

import java.io.IOException;

/**
 * Client side manager of the direct mode: the signed in user creates, joins and leaves games.
 */
public class DirectManager extends ModeManager {

	/**
	 * Kept typed as DirectControl, since the field in ModeManager is private and only a
	 * ModeControl.
	 */
	private DirectControl control;

	public DirectManager(DirectControl control, UserManager userManager, WallControl gameWallControl, NoteControl gameNoteControl) {
		super(control, userManager, gameWallControl, gameNoteControl);
		this.control = control;
	}

	/** Creates a game hosted by the signed in user. */
	public void createGame(String name, String password, Object world) throws ModeException, IOException {
		// The host is always the signed in account, so the server's check passes whenever the
		// logon is valid.
		control.createGame(getUserManager().getLogon(), name, password, getAccount(), world);
	}

	public void deleteGame(Game game) throws ModeException, IOException {
		// No account is sent; the server side uses the logon's own account.
		control.deleteGame(getUserManager().getLogon(), game);
	}

	/** Joins the signed in user to the game. */
	public void joinGame(Game game, String password, Object option) throws ModeException, IOException {
		control.joinGame(getUserManager().getLogon(), game, password, getAccount(), option);
	}

	/** The signed in user leaves the game. */
	public void disjoinGame(Game game) throws ModeException, IOException {
		control.disjoinGame(getUserManager().getLogon(), game, getAccount());
	}
}
