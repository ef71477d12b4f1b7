package com.elvovex.lib.play.game.control.impl.turn;

import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.model.turn.TurnCoder;
import com.elvovex.lib.play.game.model.turn.TurnStore;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * The rules of one kind of turn-based game, run where the game is hosted: it sets a game up in
 * its store, takes the players' entries and plays the turns.
 */
public interface TurnHandler {

	/**
	 * Returns the coder for this game's worlds, options, changes and entries.
	 */
	public TurnCoder getCoder();

	/**
	 * Puts the game information of a new world (not started yet) in the store.
	 */
	public void create(TurnStore store, Object world) throws GameException, IOException;

	/**
	 * Starts the game with the given world: its first turn goes into the store.
	 */
	public void start(TurnStore store, Object world) throws GameException, IOException;

	/**
	 * Takes the entry (the orders) of a player for the current turn.
	 */
	public void submit(TurnStore store, Account account, Object entry) throws GameException, IOException;

	/**
	 * Takes back the entry of a player, who is playing the turn again.
	 */
	public void reset(TurnStore store, Account account) throws GameException, IOException;

	/**
	 * Plays the turn: the entries are carried out and the next turn goes into the store.
	 */
	public void update(TurnStore store) throws GameException, IOException;

	/**
	 * Returns the accounts of the people playing in the world (not those the handler plays).
	 */
	public AccountList getAccounts(Object world);

}
