/*
 * Stores the rows that tie accounts to games, each with status bits; queries run by game or by
 * account, optionally narrowed by a status set and mask, and are paged by start and limit with a
 * matching size.
 */
package com.elvovex.lib.play.game.store;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.game.model.GamePlayer;
import com.elvovex.lib.play.game.model.GamePlayerList;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Stores the players of games.
 */
public interface PlayerDao {

	void setup() throws IOException;

	void create(GamePlayer object) throws IOException;

	void update(GamePlayer object) throws IOException;

	void remove(GamePlayer object) throws IOException;

	GamePlayer get(long id) throws IOException;

	/**
	 * ModeLogic reads null here as not joined, and refuses a second join when a row comes back.
	 */
	GamePlayer get(Game game, Account account) throws IOException;

	void update(Game game, Account account, BitGroup status) throws IOException;

	void clear(Game game) throws IOException;

	GamePlayerList list(Game game, long start, long limit) throws IOException;

	long size(Game game) throws IOException;

	GamePlayerList list(Game game, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException;

	long size(Game game, BitGroup statusSet, BitGroup statusMask) throws IOException;

	GamePlayerList list(Account account, long start, long limit) throws IOException;

	long size(Account account) throws IOException;

	GamePlayerList list(Account account, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException;

	long size(Account account, BitGroup statusSet, BitGroup statusMask) throws IOException;

	long count(Game game) throws IOException;

	/**
	 * ModeLogic reads the result by position, expecting one count per game in the list's order.
	 */
	LongList counts(GameList games) throws IOException;

	long size() throws IOException;
}
