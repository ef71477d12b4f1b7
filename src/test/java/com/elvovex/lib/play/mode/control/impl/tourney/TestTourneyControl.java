/*
 * Runs a tourney through its whole life, driving TourneyClientControl, TourneyHandlerControl,
 * TourneyLocalControl and TourneyLogic over SQL stores on one H2 database, with CupEngine as the
 * engine. A tourney already due is created, ann and bob join it, and a TourneyUpdater running on
 * the logic calls the engine's update, which starts one game with both players. A GameReport
 * passed to logic.reportGame then reaches the engine's report, which ends the tourney. The order
 * matters: stores are set up before the logic uses them, players join before the updater runs, and
 * the updater is closed before the report.
 */
package com.elvovex.lib.play.mode.control.impl.tourney;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.BitGroupList;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.exec.trigger.store.sql.TriggerSqlDao;
import com.elvovex.lib.play.PlayTest;
import com.elvovex.lib.play.game.control.GameControl;
import com.elvovex.lib.play.game.control.GameHandler;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameReport;
import com.elvovex.lib.play.game.model.turn.TurnCoder;
import com.elvovex.lib.play.game.store.sql.GameSqlDao;
import com.elvovex.lib.play.game.store.sql.PlayerSqlDao;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.impl.tourney.impl.TourneyClientControl;
import com.elvovex.lib.play.mode.control.impl.tourney.impl.TourneyHandlerControl;
import com.elvovex.lib.play.mode.control.impl.tourney.impl.TourneyLocalControl;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyCoder;
import com.elvovex.lib.play.mode.model.tourney.TourneyEngine;
import com.elvovex.lib.play.mode.model.tourney.TourneyStore;
import com.elvovex.lib.play.mode.store.sql.TourneyGameSqlDao;
import com.elvovex.lib.play.mode.store.sql.TourneyPlayerSqlDao;
import com.elvovex.lib.play.mode.store.sql.TourneySqlDao;
import com.elvovex.lib.play.mode.store.sql.TourneyWorldSqlDao;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Logon;

import org.junit.Assert;
import org.junit.Test;

/** A tourney is made, signed up for, started by the updater and ended by its game's report. */
public class TestTourneyControl {

	/** Starts one game with all players when due, and ends the tourney with the game's report. */
	static class CupEngine extends TourneyEngine {
		/**
		 * create, delete, join and disjoin do nothing, so the join errors expected below come from
		 * the layers above the engine.
		 */
		public void create(TourneyStore store, String name, String password, Account host, Object world) {
		}
		public void delete(TourneyStore store, Account account) {
		}
		public void join(TourneyStore store, Account account, Object option) {
		}
		public void disjoin(TourneyStore store, Account account) {
		}
		public void update(TourneyStore store) throws ModeException, java.io.IOException {
			// Reads up to 100 players with no status filter and gives each status 1, so players
			// and stati have the same length and order.
			AccountList players = store.getPlayerList(null, null, 0, 100);
			BitGroupList stati = new BitGroupList();
			for (int i = 0; i < players.size(); i++) {
				stati.add(new BitGroup(1));
			}
			// The game is named after the tourney plus " 1", "Cup 1" here, and gets the tourney's
			// stored world.
			store.createGame(store.getTourney().getName() + " 1", store.getWorld(), players, stati);
			store.trigger(null);
			// Progress "round 1" and condition 1 mark the round as started; the test checks the
			// progress once a game appears.
			store.updateTourney("round 1", new BitGroup(1));
		}
		public void report(TourneyStore store, GameReport report) throws java.io.IOException {
			// Marks the reported game with status 2 and the tourney with condition 2, as the
			// assertions after the report expect.
			store.updateGame(report.getGame(), new BitGroup(2));
			store.updateTourney("ended", new BitGroup(2));
		}
	}

	@Test
	public void testTourney() throws Exception {
		// Every store, the logic and the updater use this one database.
		String db = PlayTest.database("tourney");
		GameSqlDao games = new GameSqlDao(db);
		PlayerSqlDao players = new PlayerSqlDao(db);
		CupEngine engine = new CupEngine();
		TourneySqlDao tourneys = new TourneySqlDao(db);
		TourneyPlayerSqlDao tourneyPlayers = new TourneyPlayerSqlDao(db, engine);
		TourneyGameSqlDao tourneyGames = new TourneyGameSqlDao(db);
		TourneyWorldSqlDao tourneyWorlds = new TourneyWorldSqlDao(db, new PlayTest.TextCoder());
		TriggerSqlDao triggers = new TriggerSqlDao(db);
		games.setup();
		players.setup();
		tourneys.setup();
		tourneyPlayers.setup();
		tourneyGames.setup();
		tourneyWorlds.setup();
		triggers.setup();
		GameHandler handler = new GameHandler() {
			public void create(Game game, Object world) {
			}
			public void delete(Game game) {
			}
			public void join(Game game, Account account, Object option) {
			}
			public void disjoin(Game game, Account account) {
			}
		};
		final TurnCoder coder = new PlayTest.TextCoder();
		GameControl gameControl = new GameControl() {
			public TurnCoder getCoder() {
				return coder;
			}
		};
		// Only the handler, users, game and player stores, engine and tourney stores and triggers
		// are supplied; the other arguments are null.
		TourneyLogic logic = new TourneyLogic(handler, PlayTest.users(), null, null, null, null, null, null, null, null, null, null, null,
				games, players, engine, tourneys, tourneyPlayers, tourneyGames, tourneyWorlds, triggers, null);
		TourneyHandlerControl server = new TourneyHandlerControl(new TourneyLocalControl(PlayTest.validator(), gameControl, logic));
		// The client uses its own TourneyCoder, while the server side shares gameControl with it.
		TourneyControl control = new TourneyClientControl(PlayTest.client(server), new TourneyCoder(), gameControl);
		Logon ann = new Logon(PlayTest.ANN, "ok");
		Logon bob = new Logon(PlayTest.BOB, "ok");

		// create, due at once; ann and bob sign up with the password
		control.createTourney(ann, "Cup", "pw", PlayTest.ANN, "world", null, null, "about", null, null, new DateTime(1000));
		Tourney cup = control.getTourney(bob, "Cup");
		Assert.assertEquals("ann", cup.getHost().getUsername());
		Assert.assertEquals("world", control.getWorld(bob, cup));
		control.joinTourney(ann, cup, "pw", PlayTest.ANN, "red");
		control.joinTourney(bob, cup, "pw", PlayTest.BOB, "blue");
		try {
			// A second join by the same account is refused with "error.AccountAlreadyJoined".
			control.joinTourney(bob, cup, "pw", PlayTest.BOB, "blue");
			Assert.fail("joined twice");
		} catch (ModeException e) {
			Assert.assertTrue(e.getMessage().startsWith("error.AccountAlreadyJoined"));
		}
		try {
			control.joinTourney(bob, cup, "wrong", PlayTest.BOB, "blue");
			Assert.fail("wrong password");
		} catch (ModeException e) {
			Assert.assertTrue(e.getMessage().startsWith("error.PasswordInvalid"));
		}
		// Both joins counted; the failed attempts added nobody.
		Assert.assertEquals(2, control.getTourney(bob, cup.getId()).getPlayers());

		// the updater starts the game with both players
		TourneyUpdater updater = new TourneyUpdater(logic);
		try {
			for (int i = 0; i < 100 && control.getGameSize(bob, cup) == 0; i++) {
				Thread.sleep(100);
			}
		} finally {
			updater.close();
		}
		Assert.assertEquals("round 1", control.getTourney(bob, cup.getId()).getProgress());
		Game game = control.getGameList(bob, cup, 0, 10).get(0);
		Assert.assertEquals("Cup 1", game.getName());
		// bob is listed in the one game, since update gave it every player.
		Assert.assertEquals(1, control.getGameList(bob, cup, PlayTest.BOB).size());
		// The game maps back to its tourney.
		Assert.assertEquals(cup.getId(), control.getTourney(bob, game).getId());

		// the game's report ends the tourney
		GameReport report = new GameReport();
		report.setGame(game);
		// The report goes to the logic directly, not through the client.
		logic.reportGame(report);
		Assert.assertEquals("ended", control.getTourney(bob, cup.getId()).getProgress());
		// Condition bits 2 come from CupEngine.report.
		Assert.assertEquals(2, control.getTourney(bob, cup.getId()).getCondition().getBits());

		// bob leaves
		control.disjoinTourney(bob, cup, PlayTest.BOB);
		Assert.assertNull(control.getStatus(bob, cup, PlayTest.BOB));
		// Only ann is left after bob leaves.
		Assert.assertEquals(1, control.getPlayerSize(bob, cup, null, null));
	}
}
