/*
 * Stores Game rows and answers lookups by id, name, id list, filter and time, each list paged by
 * start and limit with a matching size for the total; ModeLogic reads a null from get(name) as the
 * name being free.
 */
package com.elvovex.lib.play.game.store;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.game.model.GameList;

import java.io.IOException;

/**
 * Stores games.
 */
public interface GameDao {

	void setup() throws IOException;

	void create(Game object) throws IOException;

	void update(Game object) throws IOException;

	/**
	 * The password is kept apart from Game, which holds only whether one exists; ModeLogic checks
	 * it here on join and sets it through change after create.
	 */
	boolean valid(long id, String password) throws IOException;

	void change(long id, String password) throws IOException;

	void remove(Game object) throws IOException;

	Game get(long id) throws IOException;

	Game get(String name) throws IOException;

	GameList list(LongList ids) throws IOException;

	GameList list(long start, long limit) throws IOException;

	long size() throws IOException;

	GameList list(GameFilter filter, long start, long limit) throws IOException;

	long size(GameFilter filter) throws IOException;

	GameList list(DateTime dateTime, long start, long limit) throws IOException;

	long size(DateTime dateTime) throws IOException;
}
