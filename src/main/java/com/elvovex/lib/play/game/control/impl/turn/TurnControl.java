package com.elvovex.lib.play.game.control.impl.turn;

import com.elvovex.lib.play.game.control.GameControl;
import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Access to the turns of hosted games, for one player (account) at a time.
 */
public interface TurnControl extends GameControl {

	/**
	 * Returns the game as the host has it now.
	 */
	public Game getGame(Game game) throws GameException, IOException;

	/**
	 * Returns the world of the current turn as the player may see it.
	 */
	public Object getWorld(Game game, Account account) throws GameException, IOException;

	/**
	 * Returns the changes of the turn, or null.
	 */
	public Object getChange(Game game, Account account, int turn) throws GameException, IOException;

	/**
	 * Hands in the player's entry for the current turn.
	 */
	public void submit(Game game, Account account, Object entry) throws GameException, IOException;

	/**
	 * Takes back the player's entry.
	 */
	public void reset(Game game, Account account) throws GameException, IOException;

	/**
	 * Starts the game.
	 */
	public void start(Game game, Account account) throws GameException, IOException;

	/**
	 * Returns the host's time in milliseconds.
	 */
	public long getTime() throws GameException, IOException;

}
