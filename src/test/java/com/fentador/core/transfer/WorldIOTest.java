/*
 * Checks that WorldIO, ChangeIO and EntryIO read back exactly what they write. Each value is
 * written to bytes, read, written again and compared byte for byte. The orders of one turn, the
 * world after that turn, the turn's change list and a zone goal's state are covered this way. A
 * saved TurnMemoryManager is then loaded into a new manager, which must hold the same account,
 * world and change and still play on.
 */
package com.fentador.core.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentador.core.control.DirectorTest;
import com.fentador.core.control.WorldMachine;
import com.fentador.core.model.World;
import com.fentador.core.model.action.ActionList;
import com.fentador.core.model.action.BuildAction;
import com.fentador.core.model.action.MessageAction;
import com.fentador.core.model.action.MoveAction;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.goal.ZoneMasterGoal;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.ProvinceList;
import com.elvovex.lib.base.io.impl.ByteArrayInput;
import com.elvovex.lib.base.io.impl.ByteArrayOutput;
import com.elvovex.lib.play.game.control.impl.turn.impl.TurnMemoryManager;

import org.junit.Test;

import java.io.IOException;

public class WorldIOTest {

	/**
	 * Each helper writes into a fresh buffer and returns its bytes, so two writes of equal values
	 * compare equal with assertArrayEquals.
	 */
	private static byte[] world(World world) throws IOException {
		ByteArrayOutput out = new ByteArrayOutput();
		WorldIO.write(out, world);
		return out.toByteArray();
	}

	private static byte[] change(EventList events) throws IOException {
		ByteArrayOutput out = new ByteArrayOutput();
		ChangeIO.write(out, events);
		return out.toByteArray();
	}

	private static byte[] entry(ActionList actions) throws IOException {
		ByteArrayOutput out = new ByteArrayOutput();
		EntryIO.write(out, actions);
		return out.toByteArray();
	}

	@Test
	public void savedGameComesBackWithItsWorldEntriesAndChanges() throws Exception {
		TurnMemoryManager manager = new TurnMemoryManager(DirectorTest.newWorld(), new WorldMachine());
		manager.start();
		World world = (World)manager.getWorld();
		Entity player = world.getEntityList().get(0);
		ProvinceList provinces = world.getProvinceList();
		ActionList actions = new ActionList();
		actions.add(MoveAction.create(world, player, 1, provinces.get(1), provinces.get(2), false, 120));
		actions.add(BuildAction.create(world, player, 2, provinces.get(3), Building.TOWER));
		actions.add(MessageAction.create(world, player, 3, world.getEntityList().get(1), "Peace?"));
		byte[] entry = entry(actions);
		// The orders read back rewrite to the same bytes, checking EntryIO before the orders are
		// submitted.
		assertArrayEquals(entry, entry(EntryIO.read(new ByteArrayInput(entry))));
		manager.submit(actions);
		// update plays the submitted turn, so the world is at turn 2 and that turn's change is
		// stored under 2.
		manager.update();

		// the world and the turn's changes read back as they were written
		world = (World)manager.getWorld();
		byte[] bytes = world(world);
		assertArrayEquals(bytes, world(WorldIO.read(new ByteArrayInput(bytes))));
		EventList events = (EventList)manager.getChange(2);
		byte[] change = change(events);
		assertArrayEquals(change, change(ChangeIO.read(new ByteArrayInput(change))));
		// A null change list is written in a form that reads back as null.
		assertNull(ChangeIO.read(new ByteArrayInput(change(null))));

		// a zone goal keeps its provinces and counts
		ZoneMasterGoal goal = new ZoneMasterGoal();
		goal.setZone("Andes");
		// subList(3, 6) takes provinces 3, 4 and 5, which is the size of 3 checked after reading.
		goal.setProvinces(new ProvinceList(world.getProvinceList().subList(3, 6)));
		goal.setOccupation(3);
		world.setGoal(goal);
		goal.start();
		// The count is set after start, and reading must keep the value 2 for entity 4.
		goal.setCountForEntity(world.getEntityList().get(4), 2);
		World read = WorldIO.read(new ByteArrayInput(world(world)));
		assertEquals(3, ((ZoneMasterGoal)read.getGoal()).getProvinces().size());
		assertEquals(2, ((ZoneMasterGoal)read.getGoal()).getCountForEntity(read.getEntityList().get(4)));

		// the saved game goes on where it was
		ByteArrayOutput out = new ByteArrayOutput();
		manager.save(out);
		// The new manager is built straight from the saved bytes.
		TurnMemoryManager loaded = new TurnMemoryManager(new ByteArrayInput(out.toByteArray()), new WorldMachine());
		assertEquals(manager.getAccount().getId(), loaded.getAccount().getId());
		// The loaded world and change are compared with the bytes captured after the turn's
		// update.
		assertArrayEquals(bytes, world((World)loaded.getWorld()));
		assertArrayEquals(change, change((EventList)loaded.getChange(2)));
		loaded.update();
		// Playing on from the loaded game moves it from turn 2 to turn 3.
		assertEquals(3, ((World)loaded.getWorld()).getTurn());
	}

}
