/*
 * Keeps one entry per game and account; get, put and remove act on one account's entry, list gives
 * the entries of the given users as a map keyed by account, and remove(game) drops them all.
 */
package com.elvovex.lib.play.game.store;

import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;
import java.util.Map;

/**
 * Stores the entry each player made in a game.
 */
public interface EntryDao {

	void setup() throws IOException;

	Object get(Game game, Account user) throws IOException;

	void put(Game game, Account user, Object entry) throws IOException;

	Map<Account, Object> list(Game game, AccountList users) throws IOException;

	void remove(Game game, Account user) throws IOException;

	void remove(Game game) throws IOException;
}
