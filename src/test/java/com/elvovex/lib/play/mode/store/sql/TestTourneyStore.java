/*
 * Sets up five SQL stores for tourneys, their players, games, worlds and triggers on one H2
 * database and checks each round trip. It covers password change and validation, lookup by name,
 * filtering by scenario and condition, a player's option and status, a tourney game found by its
 * game, a world passed through the TextCoder, and triggers listed by due time.
 */
package com.elvovex.lib.play.mode.store.sql;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.exec.trigger.store.sql.TriggerSqlDao;
import com.elvovex.lib.play.PlayTest;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyCoder;
import com.elvovex.lib.play.mode.model.tourney.TourneyFilter;
import com.elvovex.lib.play.mode.model.tourney.TourneyGame;
import com.elvovex.lib.play.mode.model.tourney.TourneyPlayer;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

/** Tourneys, their players, games, worlds and triggers are stored on H2 and read back. */
public class TestTourneyStore {

	@Test
	public void testTourneyStore() throws Exception {
		String db = PlayTest.database("tourneystore");
		TourneySqlDao tourneys = new TourneySqlDao(db);
		TourneyPlayerSqlDao players = new TourneyPlayerSqlDao(db, new TourneyCoder());
		TourneyGameSqlDao games = new TourneyGameSqlDao(db);
		TourneyWorldSqlDao worlds = new TourneyWorldSqlDao(db, new PlayTest.TextCoder());
		TriggerSqlDao triggers = new TriggerSqlDao(db);
		tourneys.setup();
		players.setup();
		games.setup();
		worlds.setup();
		triggers.setup();

		// tourneys, passwords, filter
		Tourney cup = new Tourney();
		cup.setName("Cup");
		cup.setHost(PlayTest.ANN);
		cup.setScenario("map");
		cup.setCondition(new BitGroup(1));
		cup.setStart(new DateTime(1000));
		tourneys.create(cup);
		// valid checks against the password set here; any other string fails.
		tourneys.change(cup.getId(), "pass");
		Assert.assertTrue(tourneys.valid(cup.getId(), "pass"));
		Assert.assertFalse(tourneys.valid(cup.getId(), "other"));
		// The lookup by name ignores case: "CUP" finds "Cup".
		Tourney read = tourneys.get("CUP");
		Assert.assertEquals(cup.getId(), read.getId());
		Assert.assertTrue(read.isPassword());
		Assert.assertEquals(1000, read.getStart().getTimestamp());
		TourneyFilter filter = new TourneyFilter();
		filter.setScenario("map");
		filter.setConditionMask(new BitGroup(1));
		Assert.assertEquals(1, tourneys.list(filter, 0, 10).size());
		Assert.assertEquals(1, tourneys.size(filter));
		// Only the scenario changes, and the count drops to 0, so the filter compares scenarios.
		filter.setScenario("other");
		Assert.assertEquals(0, tourneys.size(filter));

		// players with their options
		TourneyPlayer player = new TourneyPlayer();
		player.setTourney(cup);
		player.setAccount(PlayTest.BOB);
		player.setOption("red");
		player.setStatus(new BitGroup(0));
		players.create(player);
		// The status is updated by tourney and account, leaving the option "red" as created.
		players.update(cup, PlayTest.BOB, new BitGroup(4));
		TourneyPlayer stored = players.get(cup, PlayTest.BOB);
		Assert.assertEquals("red", stored.getOption());
		Assert.assertEquals(4, stored.getStatus().getBits());
		Assert.assertEquals(1, players.count(cup));

		// games of the tourney
		TourneyGame game = new TourneyGame();
		game.setTourney(cup);
		// The game is given only by id 7; the lookup below uses a fresh Game(7) and still finds
		// the row.
		game.setGame(new Game(7));
		game.setStatus(new BitGroup(0));
		games.create(game);
		games.update(new Game(7), new BitGroup(2));
		Assert.assertEquals(cup.getId(), games.get(new Game(7)).getTourney().getId());
		// After the update the status is 2, which status 2 with mask 2 counts.
		Assert.assertEquals(1, games.size(cup, new BitGroup(2), new BitGroup(2)));

		// world and triggers
		worlds.put(cup, "world");
		Assert.assertEquals("world", worlds.get(cup));
		triggers.set(cup.getId(), new DateTime(5000));
		// Tourney 99 gets no time, so it is not in the list below.
		triggers.set(99, null);
		// The trigger at 5000 is listed at time 6000 but not at 4000, so only triggers due by the
		// given time are returned.
		Assert.assertEquals(Arrays.asList(cup.getId()), Arrays.asList(triggers.list(new DateTime(6000), 0, 10).toArray()));
		Assert.assertEquals(0, triggers.list(new DateTime(4000), 0, 10).size());
	}
}
