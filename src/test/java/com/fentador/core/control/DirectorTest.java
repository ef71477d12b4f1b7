/*
 * Plays the South America map through a Director against computer nations and checks the game's
 * outcomes: the recorded event stream, a computer's answer to a peace request, the town master
 * goal's points, and that every listed map verifies and makes a world. newWorld builds the shared
 * starting world, with entity 0 as the player, and ActionTest and WorldIOTest reuse it. Each game
 * test starts a TurnMemoryManager, wraps it in a Director and calls step until the state is INPUT.
 * It then enters orders and submits, and repeats this for each turn.
 */
package com.fentador.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentador.core.control.Director.DirectorListener;
import com.fentador.core.control.Director.EventDisplay;
import com.fentador.core.control.Director.State;
import com.fentador.core.model.World;
import com.fentador.core.model.action.Action;
import com.fentador.core.model.event.AnnounceEvent;
import com.fentador.core.model.event.Event;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.event.IncomeEvent;
import com.fentador.core.model.event.MoveEvent;
import com.fentador.core.model.goal.TownMasterGoal;
import com.fentador.core.model.map.Map;
import com.fentador.core.model.player.Difficulty;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.player.Team;
import com.fentador.core.model.talk.DiplomacyRequest;
import com.fentador.core.model.talk.NoticeList;
import com.fentador.core.model.world.ProvinceList;
import com.fentador.core.store.MapLoader;
import com.elvovex.lib.play.game.control.impl.turn.impl.TurnMemoryManager;

import org.junit.Test;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DirectorTest {

	/** The game's South America map, first scenario; entity 0 (Gran Colombia) is the player. */
	public static World newWorld() throws IOException {
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		InputStream in = new FileInputStream("src/main/assets/map_11/map.dat");
		Map map = MapLoader.load(in);
		in.close();
		// The id 11 is the same number as the map_11 folder the data was read from.
		World world = map.createWorld(11, map.getScenarioList().get(0));
		// Setting up with entity 0 is what lets every test treat index 0 as the human side.
		WorldMachine.setup(world, world.getEntityList().get(0), Difficulty.简单的);
		return world;
	}

	/** Moves the director one state on, setting up and updating where its states ask for it. */
	private static void step(Director director) throws Exception {
		// The state is checked only after proceed. SETUP needs setup() and NEXT needs update() to
		// compute the next turn. Any other state, such as INPUT, GOAL or EXIT, comes back to the
		// caller to act on.
		director.proceed(EventDisplay.ALL);
		if (director.getState() == State.SETUP) {
			director.setup();
		} else if (director.getState() == State.NEXT) {
			director.update();
		}
	}

	@Test
	public void playsTurnsAgainstTheComputerUntilTheGoal() throws Exception {
		World world = newWorld();
		// Capping the game at four turns lets the goal end it quickly. The final turn is asserted
		// to be 4.
		world.getGoal().setMaxTurn(4);
		TurnMemoryManager manager = new TurnMemoryManager(world, new WorldMachine());
		manager.start();
		Director director = new Director(manager);
		final List<Event> events = new ArrayList<Event>();
		director.addDirectorListener(new DirectorListener() {
			public void handleState(State state) {
			}
			// Only events passed with execute set are kept.
			public void handleEvent(Event event, boolean execute) {
				if (execute) {
					events.add(event);
				}
			}
			public void handleEvents(EventList list) {
				events.addAll(list);
			}
			public void handleAction(Action action) {
			}
			public void handleActionUndo() {
			}
		});

		// turn 1: the announcement, then the player's orders
		while (director.getState() != State.INPUT) {
			step(director);
		}
		// The first recorded event of the game is the announcement.
		assertTrue(events.get(0) instanceof AnnounceEvent);
		World mine = director.getWorld();
		// Province 1 sends 120 of its 150 to province 2, leaving 30, as ActionTest also shows.
		assertTrue(director.enterMove(mine.getProvinceList().get(1), mine.getProvinceList().get(2), 120, false));
		assertTrue(director.enterRecruit(mine.getProvinceList().get(0), 100));
		director.submit();

		// turn 2: the player's move went first and left 30 in Venezuela
		step(director);
		while (director.getState() != State.INPUT) {
			step(director);
		}
		MoveEvent move = null;
		// The loop walks backwards and overwrites move at each MoveEvent, so it ends holding the
		// earliest move recorded. Here that is the player's own order, which went first.
		for (int i = events.size() - 1; i >= 0; i--) {
			move = (events.get(i) instanceof MoveEvent) ? (MoveEvent)events.get(i) : move;
		}
		assertEquals(0, move.getEntity());
		assertEquals(2, move.getTarget());
		// 150 - 120 = 30 stay behind after the move.
		assertEquals(30, director.getWorld().getProvinceList().get(1).getMilitary());
		director.submit();

		// the turns go on, without orders, until the goal ends the game
		int moves = 0;
		// Every later turn is submitted with no orders until the goal stops the game.
		while (director.getState() != State.GOAL) {
			step(director);
			if (director.getState() == State.INPUT) {
				director.submit();
			}
		}
		for (Event event : events) {
			moves += (event instanceof MoveEvent) ? 1 : 0;
		}
		World last = director.getWorld();
		assertEquals(4, last.getTurn());
		// The player ordered only one move, so more than one MoveEvent means computer nations
		// moved too.
		assertTrue(moves > 1);
		// The last event recorded before the goal is the turn's income.
		assertTrue(events.get(events.size() - 1) instanceof IncomeEvent);
		// One step past GOAL ends in EXIT.
		step(director);
		assertEquals(State.EXIT, director.getState());
	}

	/** A peace request to a computer nation is answered within the next turn. */
	@Test
	public void computerAnswersAPeaceRequest() throws Exception {
		TurnMemoryManager manager = new TurnMemoryManager(newWorld(), new WorldMachine());
		manager.start();
		Director director = new Director(manager);
		while (director.getState() != State.INPUT) {
			step(director);
		}
		// The request goes to entity 1 and is carried by the first submit of the loop below.
		assertTrue(director.enterDiplomacy(director.getWorld().getEntityList().get(1), DiplomacyRequest.PEACE));
		// Two rounds of submit and step-to-INPUT play turns 2 and 3, giving the computer a turn to
		// answer.
		for (int turn = 2; turn <= 3; turn++) {
			director.submit();
			step(director);
			while (director.getState() != State.INPUT) {
				step(director);
			}
		}
		Entity me = director.getEntity();
		assertEquals(Relation.AT_PEACE, me.getDiplomacy().getRelation(director.getWorld().getEntityList().get(1)));
		NoticeList notices = me.getNoticeList();
		// The newest notice in the player's list is the answer sent by entity 1.
		assertEquals(director.getWorld().getEntityList().get(1), notices.get(notices.size() - 1).getSender());
	}

	/** Under the town master goal a team comes to full points only by holding every town. */
	@Test
	public void townMasterTeamNeedsEveryTown() throws Exception {
		World world = newWorld();
		TownMasterGoal goal = new TownMasterGoal();
		world.setGoal(goal);
		goal.start();
		EntityList entities = world.getEntityList();
		Team team = new Team();
		entities.get(0).setTeam(team);
		entities.get(1).setTeam(team);
		ProvinceList towns = world.getTownProvinces();
		for (int i = 0; i < towns.size(); i++) {
			// Every town but the last goes to entity 0, and the last goes to entity 2, which is
			// outside the team. With n towns the team holds n - 1, so its points stay below 1.
			towns.get(i).setOwner(entities.get(i < towns.size() - 1 ? 0 : 2));
		}
		assertTrue(goal.pointsForTeam(team) < 1);
		// Handing the last town to entity 1, a team member, gives the team every town and exactly
		// 1 point.
		towns.get(towns.size() - 1).setOwner(entities.get(1));
		assertEquals(1, goal.pointsForTeam(team), 0);
	}

	/** Each map of the maps screen loads, and its first scenario makes a world, as MultiCreateActivity does. */
	@Test
	public void everyMapOfTheMapsScreenMakesAWorld() throws Exception {
		for (long mapId : new long[] {43, 7, 13, 10, 11, 9, 12, 1}) {
			InputStream in = new FileInputStream("src/main/assets/map_" + mapId + "/map.dat");
			Map map = MapLoader.load(in);
			in.close();
			// verify returns a list of problems. An empty list is expected, and the message names
			// the failing map.
			assertEquals("map " + mapId, new ArrayList<String>(), map.verify());
			// The world is not kept; the test fails only if creation throws.
			map.createWorld(mapId, map.getScenarioList().get(0));
		}
	}

}
