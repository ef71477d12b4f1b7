/*
 * Keeps one world object per game, read, replaced and removed by game.
 */
package com.elvovex.lib.play.game.store;

import com.elvovex.lib.play.game.model.Game;

import java.io.IOException;

/**
 * Stores the world of each game.
 */
public interface WorldDao {

	void setup() throws IOException;

	Object get(Game game) throws IOException;

	void put(Game game, Object world) throws IOException;

	void remove(Game game) throws IOException;
}
