/*
 * Persists the records that tie games to tourneys. A record can be reached by its own id or by its
 * game, and its status can be set from the game alone without loading the record. Lists page a
 * tourney's games, all of them or by status, and each has a size partner; clear takes a whole
 * tourney at once.
 */
package com.elvovex.lib.play.mode.store;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyGame;
import com.elvovex.lib.play.mode.model.tourney.TourneyGameList;

import java.io.IOException;

/**
 * Stores which games belong to which tourney.
 */
public interface TourneyGameDao {

	void setup() throws IOException;

	void create(TourneyGame object) throws IOException;

	void update(TourneyGame object) throws IOException;

	void remove(TourneyGame object) throws IOException;

	TourneyGame get(long id) throws IOException;

	TourneyGame get(Game game) throws IOException;

	void update(Game game, BitGroup status) throws IOException;

	void clear(Tourney tourney) throws IOException;

	TourneyGameList list(Tourney tourney, long start, long limit) throws IOException;

	long size(Tourney tourney) throws IOException;

	TourneyGameList list(Tourney tourney, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException;

	long size(Tourney tourney, BitGroup statusSet, BitGroup statusMask) throws IOException;
}
