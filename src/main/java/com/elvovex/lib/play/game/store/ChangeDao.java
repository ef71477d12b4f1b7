/*
 * Keeps a game's changes keyed by the game and a long index; single changes are read, written and
 * removed by index, a span from index to endIndex is listed or removed at once, and remove(game)
 * drops them all.
 */
package com.elvovex.lib.play.game.store;

import com.elvovex.lib.play.game.model.Game;

import java.io.IOException;
import java.util.List;

/**
 * Stores the changes of a game by index.
 */
public interface ChangeDao {

	void setup() throws IOException;

	Object get(Game game, long index) throws IOException;

	void put(Game game, long index, Object change) throws IOException;

	List<Object> list(Game game, long index, long endIndex) throws IOException;

	void remove(Game game, long index) throws IOException;

	void remove(Game game, long index, long endIndex) throws IOException;

	void remove(Game game) throws IOException;
}
