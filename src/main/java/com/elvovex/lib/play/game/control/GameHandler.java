package com.elvovex.lib.play.game.control;

import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * The game side of a hosting mode: the mode tells it when a game is created with its world, is
 * deleted, and when players join and leave.
 */
public interface GameHandler {

	/**
	 * The world's type is the game's own; it is passed on unchecked.
	 */
	public void create(Game game, Object world) throws GameException, IOException;

	public void delete(Game game) throws GameException, IOException;

	/**
	 * The account joins with its option (e.g. which entity it plays); refused when the game is full.
	 */
	public void join(Game game, Account account, Object option) throws GameException, IOException;

	/**
	 * The account leaves the game it joined.
	 */
	public void disjoin(Game game, Account account) throws GameException, IOException;

}
