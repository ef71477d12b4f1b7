/*
 * Builds the direct mode stack on an H2 database and drives it as two users through the client.
 * Calls go from DirectClientControl through PlayTest.client to DirectHandlerControl, then
 * DirectLocalControl, which checks logons with PlayTest.validator, then ModeLogic and the game and
 * player stores. The test's GameHandler keeps each game's world in the shared map, so assertions
 * can read it back, and refuses joins to a game whose world is "full". Errors reach the client as
 * ModeException, and the tests compare their message prefixes.
 */
package com.elvovex.lib.play.mode.control.impl.direct.impl;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.play.PlayTest;
import com.elvovex.lib.play.game.control.GameControl;
import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.control.GameHandler;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.turn.TurnCoder;
import com.elvovex.lib.play.game.store.sql.GameSqlDao;
import com.elvovex.lib.play.game.store.sql.PlayerSqlDao;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.ModeLogic;
import com.elvovex.lib.play.mode.control.impl.direct.DirectControl;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/** Direct games are made, listed, joined and left by a client through the handler. */
public class TestDirectControl {

	/** The worlds of the games, by game id; a world "full" takes no more players. */
	private Map<Long, Object> worlds = new HashMap<Long, Object>();

	private DirectControl client(String name) throws Exception {
		String db = PlayTest.database(name);
		GameSqlDao games = new GameSqlDao(db);
		PlayerSqlDao players = new PlayerSqlDao(db);
		games.setup();
		players.setup();
		// handler.create runs when a game is made, filling worlds; delete empties the entry again.
		GameHandler handler = new GameHandler() {
			public void create(Game game, Object world) {
				worlds.put(game.getId(), world);
			}
			public void delete(Game game) {
				worlds.remove(game.getId());
			}
			public void join(Game game, Account account, Object option) throws GameException {
				// This refusal is what testJoinRefused expects to see at the client with the
				// "error.GameFull" prefix.
				if ("full".equals(worlds.get(game.getId()))) {
					throw new GameException("error.GameFull[i18n]: The game is full.");
				}
			}
			public void disjoin(Game game, Account account) {
			}
		};
		// Final so the anonymous GameControl can return it; client and server share this one
		// instance.
		final TurnCoder coder = new PlayTest.TextCoder();
		GameControl gameControl = new GameControl() {
			public TurnCoder getCoder() {
				return coder;
			}
		};
		// Only the handler, the users and the game and player stores are supplied; every other
		// argument is null.
		ModeLogic logic = new ModeLogic(handler, PlayTest.users(), null, null, null, null, null, null, null, null, null, null, null, games, players);
		DirectHandlerControl server = new DirectHandlerControl(new DirectLocalControl(PlayTest.validator(), gameControl, logic));
		return new DirectClientControl(PlayTest.client(server), gameControl);
	}

	@Test
	public void testDirectGame() throws Exception {
		DirectControl control = client("direct");
		Logon ann = new Logon(PlayTest.ANN, "ok");
		Logon bob = new Logon(PlayTest.BOB, "ok");

		// create, then find by name and in the list
		control.createGame(ann, "Pampa", "pw", PlayTest.ANN, "world");
		Game game = control.getGame(bob, "Pampa");
		Assert.assertEquals("ann", game.getHost().getUsername());
		// A password was set, so the game reports one.
		Assert.assertTrue(game.isPassword());
		Assert.assertEquals("world", worlds.get(game.getId()));
		// A null filter lists every game; only this one exists.
		Assert.assertEquals(1, control.getGameList(bob, null, 0, 10).size());

		// join with the password; the status tells who joined
		try {
			control.joinGame(bob, game, "wrong", PlayTest.BOB, "red");
			Assert.fail("wrong password");
		} catch (ModeException e) {
			Assert.assertTrue(e.getMessage().startsWith("error.PasswordInvalid"));
		}
		control.joinGame(bob, game, "pw", PlayTest.BOB, "red");
		Assert.assertNotNull(control.getStatus(bob, game, PlayTest.BOB));
		// Only bob joined, so the game counts 1 player.
		Assert.assertEquals(1, control.getGame(bob, game.getId()).getPlayers());

		// leave, then only the host deletes
		control.disjoinGame(bob, game, PlayTest.BOB);
		Assert.assertNull(control.getStatus(bob, game, PlayTest.BOB));
		try {
			// bob is not the host, so the delete is refused; ann's delete below succeeds.
			control.deleteGame(bob, game);
			Assert.fail("not the host");
		} catch (ModeException e) {
			Assert.assertTrue(e.getMessage().startsWith("error.NoPermission"));
		}
		control.deleteGame(ann, game);
		Assert.assertNull(control.getGame(ann, "Pampa"));
	}

	@Test
	public void testJoinRefused() throws Exception {
		DirectControl control = client("refused");
		Logon bob = new Logon(PlayTest.BOB, "ok");

		// a full game: the game handler refuses
		control.createGame(new Logon(PlayTest.ANN, "ok"), "Full", null, PlayTest.ANN, "full");
		try {
			control.joinGame(bob, control.getGame(bob, "Full"), null, PlayTest.BOB, "red");
			Assert.fail("full game");
		} catch (ModeException e) {
			Assert.assertTrue(e.getMessage().startsWith("error.GameFull"));
		}

		// a closed game
		control.createGame(new Logon(PlayTest.ANN, "ok"), "Closed", null, PlayTest.ANN, "world");
		Game closed = control.getGame(bob, "Closed");
		// The closed bit is set on the game read back and written through a GameSqlDao rather than
		// the client, so the join below is expected to meet a closed game.
		closed.getCondition().setOn(ModeLogic.CONDITION_BIT_CLOSED, true);
		new GameSqlDao("refused").update(closed);
		try {
			control.joinGame(bob, closed, null, PlayTest.BOB, "red");
			Assert.fail("closed game");
		} catch (ModeException e) {
			Assert.assertTrue(e.getMessage().startsWith("error.GameClosed"));
		}
		// The refused join left bob without a player status.
		Assert.assertNull(control.getStatus(bob, closed, PlayTest.BOB));
	}
}
