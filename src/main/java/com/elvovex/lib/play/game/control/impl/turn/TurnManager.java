package com.elvovex.lib.play.game.control.impl.turn;

import com.elvovex.lib.comm.wall.control.WallManager;
import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.role.user.control.UserManager;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Plays one turn-based game for the user signed in with the user manager, through a turn control,
 * with the game's wall.
 */
public class TurnManager {

	private TurnControl control;
	private UserManager userManager;
	private Game game;
	private WallManager wallManager;

	public TurnManager(TurnControl control, UserManager userManager, Game game, WallManager wallManager) {
		this.control = control;
		this.userManager = userManager;
		this.game = game;
		this.wallManager = wallManager;
	}

	public TurnControl getControl() {
		return control;
	}

	public Game getGame() {
		return game;
	}

	/**
	 * Asked of the user manager on every call, so a change of signed-in user shows at once.
	 */
	public Account getAccount() {
		return userManager.getAccount();
	}

	public WallManager getWallManager() {
		return wallManager;
	}

	/**
	 * Fetches the game as the host has it now.
	 */
	public void refresh() throws GameException, IOException {
		// Replaces the held game, so all later calls send the host's copy.
		game = control.getGame(game);
	}

	public Object getWorld() throws GameException, IOException {
		return control.getWorld(game, getAccount());
	}

	/**
	 * A null turn fails when unboxed to the control's int.
	 */
	public Object getChange(Integer turn) throws GameException, IOException {
		return control.getChange(game, getAccount(), turn);
	}

	public long getTime() throws GameException, IOException {
		return control.getTime();
	}

	public void submit(Object entry) throws GameException, IOException {
		control.submit(game, getAccount(), entry);
	}

	public void reset() throws GameException, IOException {
		control.reset(game, getAccount());
	}

	public void start() throws GameException, IOException {
		control.start(game, getAccount());
	}

	/**
	 * Moves on to the next turn once the host has played it: here by fetching the game again.
	 */
	public void update() throws GameException, IOException {
		// Subclasses that host the game themselves play the turn here instead.
		refresh();
	}

}
