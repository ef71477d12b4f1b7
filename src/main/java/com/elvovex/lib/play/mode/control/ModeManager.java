package com.elvovex.lib.play.mode.control;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.comm.wall.control.WallControl;
import com.elvovex.lib.comm.wall.control.WallManager;
import com.elvovex.lib.data.note.control.NoteControl;
import com.elvovex.lib.play.game.control.impl.turn.TurnControl;
import com.elvovex.lib.play.game.control.impl.turn.TurnManager;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.role.user.control.UserManager;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Client side manager of a mode, acting for the user signed in at the user manager.
 */
public class ModeManager {

	/**
	 * The mode's control. Every request passes the user manager's current logon, which is read
	 * anew on each call.
	 */
	private ModeControl control;
	private UserManager userManager;
	private WallControl gameWallControl;
	private NoteControl gameNoteControl;

	public ModeManager(ModeControl control, UserManager userManager, WallControl gameWallControl, NoteControl gameNoteControl) {
		this.control = control;
		this.userManager = userManager;
		this.gameWallControl = gameWallControl;
		this.gameNoteControl = gameNoteControl;
	}

	protected UserManager getUserManager() {
		return userManager;
	}

	/** The signed in account. */
	public Account getAccount() {
		return userManager.getAccount();
	}

	/** The server's time in milliseconds. */
	public long getTime() throws IOException {
		return control.getTime(userManager.getLogon());
	}

	public Game getGame(long id) throws IOException {
		return control.getGame(userManager.getLogon(), id);
	}

	public Game getGame(String name) throws IOException {
		return control.getGame(userManager.getLogon(), name);
	}

	public GameList getGameList(GameFilter filter, long start, long limit) throws IOException {
		return control.getGameList(userManager.getLogon(), filter, start, limit);
	}

	/** The status of the account in the game, null if it did not join. */
	public BitGroup getStatus(Game game, Account account) throws IOException {
		return control.getStatus(userManager.getLogon(), game, account);
	}

	/** The wall of the game. */
	public WallManager getWallManager(Game game) {
		// A new wall manager is made on each call and is bound to the game's id, not to the game
		// object.
		return new WallManager(gameWallControl, userManager, game.getId());
	}

	/** The manager that plays the game. */
	public TurnManager getGameManager(Game game) {
		// The mode's game control must be a TurnControl, or the cast throws a ClassCastException.
		// The turn manager gets a fresh wall manager for the same game.
		return new TurnManager((TurnControl)control.getGameControl(), userManager, game, getWallManager(game));
	}
}
