/*
 * Holds one untyped world object for each tourney, keyed by the Tourney and set, read or removed
 * whole.
 */
package com.elvovex.lib.play.mode.store;

import com.elvovex.lib.play.mode.model.tourney.Tourney;

import java.io.IOException;

/**
 * Stores the world of each tourney.
 */
public interface TourneyWorldDao {

	void setup() throws IOException;

	Object get(Tourney tourney) throws IOException;

	void put(Tourney tourney, Object world) throws IOException;

	void remove(Tourney tourney) throws IOException;
}
