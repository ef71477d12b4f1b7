/*
 * Sets up five SQL stores for games, players, worlds, entries and changes on one H2 database, then
 * checks each round trip. Two games test passwords, lookup by name and the condition filter; one
 * player of the open game tests lookups by status; worlds, entries and changes are strings passed
 * through the TextCoder.
 */
package com.elvovex.lib.play.game.store.sql;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.play.PlayTest;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.game.model.GamePlayer;
import com.elvovex.lib.role.user.model.AccountList;

import java.util.Arrays;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/** Games, players, worlds, entries and changes are stored on H2 and read back. */
public class TestGameStore {

	@Test
	public void testGameStore() throws Exception {
		String db = PlayTest.database("gamestore");
		PlayTest.TextCoder coder = new PlayTest.TextCoder();
		GameSqlDao games = new GameSqlDao(db);
		PlayerSqlDao players = new PlayerSqlDao(db);
		WorldSqlDao worlds = new WorldSqlDao(db, coder);
		EntrySqlDao entries = new EntrySqlDao(db, coder);
		ChangeSqlDao changes = new ChangeSqlDao(db, coder);
		games.setup();
		players.setup();
		worlds.setup();
		entries.setup();
		changes.setup();

		// games, their passwords and the condition filter
		Game open = new Game();
		open.setName("Open");
		open.setHost(PlayTest.ANN);
		open.setCondition(new BitGroup(0));
		games.create(open);
		Game closed = new Game();
		closed.setName("Closed");
		closed.setCondition(new BitGroup(1));
		games.create(closed);
		// Only the closed game gets a password; the open one has none, so valid with null passes
		// for it.
		games.change(closed.getId(), "secret");
		Assert.assertTrue(games.valid(open.getId(), null));
		Assert.assertTrue(games.valid(closed.getId(), "secret"));
		Assert.assertFalse(games.valid(closed.getId(), "wrong"));
		// The lookup by name ignores case: "closed" finds "Closed".
		Assert.assertTrue(games.get("closed").isPassword());
		Assert.assertEquals(PlayTest.ANN.getId(), games.get(open.getId()).getHost().getId());
		GameFilter filter = new GameFilter();
		// Mask 1 with set 0 selects games whose bit 0 is off: the open game (condition 0) matches,
		// the closed one (condition 1) does not.
		filter.setConditionMask(new BitGroup(1));
		filter.setConditionSet(new BitGroup(0));
		GameList list = games.list(filter, 0, 10);
		Assert.assertEquals(1, list.size());
		Assert.assertEquals("Open", list.get(0).getName());
		Assert.assertEquals(1, games.size(filter));

		// players by game and by account
		GamePlayer player = new GamePlayer();
		player.setGame(open);
		player.setAccount(PlayTest.BOB);
		player.setStatus(new BitGroup(2));
		players.create(player);
		Assert.assertEquals(2, players.get(open, PlayTest.BOB).getStatus().getBits());
		// Status 2 with mask 2 finds the player, whose status has that bit on.
		Assert.assertEquals(open.getId(), players.list(PlayTest.BOB, new BitGroup(2), new BitGroup(2), 0, 10).get(0).getGame().getId());
		// a status with no mask matches the status exactly
		Assert.assertEquals(1, players.list(open, new BitGroup(2), null, 0, 10).size());
		// BOB's status is 2, never 1, so nothing matches.
		Assert.assertEquals(0, players.size(PlayTest.BOB, new BitGroup(1), null));
		// counts gives one number per listed game, in list order: the open game has 1 player, the
		// closed one 0.
		Assert.assertEquals(Arrays.asList(1L, 0L), Arrays.asList(players.counts(games.list(0, 10)).toArray()));

		// world, entries and changes through the coder
		worlds.put(open, "world 1");
		// A second put replaces the first world.
		worlds.put(open, "world 2");
		Assert.assertEquals("world 2", worlds.get(open));
		entries.put(open, PlayTest.BOB, "entry");
		AccountList accounts = new AccountList();
		accounts.add(PlayTest.BOB);
		Map<?, Object> map = entries.list(open, accounts);
		Assert.assertEquals("entry", map.get(PlayTest.BOB));
		changes.put(open, 0, "change 0");
		changes.put(open, 1, "change 1");
		changes.put(open, 2, "change 2");
		// From 1 to 3 returns indexes 1 and 2, so the upper bound is not included.
		Assert.assertEquals(Arrays.asList("change 1", "change 2"), changes.list(open, 1, 3));
		// Removing from 0 to 2 drops indexes 0 and 1 and keeps 2.
		changes.remove(open, 0, 2);
		Assert.assertNull(changes.get(open, 1));
		Assert.assertEquals("change 2", changes.get(open, 2));
	}
}
