/*
 * Tests MoveAction and RecruitAction on the starting world from DirectorTest.newWorld. Calling
 * create(world) on an action applies it and returns its events. An empty list means the order was
 * refused and, as refusedOrdersChangeNothing checks, changed nothing. Each test sets the world to
 * turn 1 before making its actions.
 */
package com.fentador.core.model.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fentador.core.control.DirectorTest;
import com.fentador.core.model.World;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.event.RulerEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;

import org.junit.Test;

public class ActionTest {

	@Test
	public void attacksTakeOnlyWhatTheyOutnumber() throws Exception {
		World world = DirectorTest.newWorld();
		world.setTurn(1);
		ProvinceList provinces = world.getProvinceList();
		Entity colombia = world.getEntityList().get(0);
		Province venezuela = provinces.get(1);
		Province guyana = provinces.get(2);

		// 120 against 80 unfortified: taken, 40 stay
		assertEquals(1, MoveAction.create(world, colombia, 1, venezuela, guyana, false, 120).create(world).size());
		assertSame(colombia, guyana.getOwner());
		assertEquals(40, guyana.getMilitary());
		assertEquals(30, venezuela.getMilitary());

		// Amazonia's 400 are fortified with the ruler in a town (strength 1040): 300 fail, the
		// defenders lose in proportion
		Province amazonia = provinces.get(6);
		Province colombiaLand = provinces.get(0);
		assertEquals(1, MoveAction.create(world, colombia, 2, colombiaLand, amazonia, false, 300).create(world).size());
		// Defenders lose 400 * 300 / 1040 = 115 by integer division, leaving 285, and the province
		// is not taken.
		assertEquals(400 - 400 * 300 / 1040, amazonia.getMilitary());
		assertFalse(amazonia.getOwner() == colombia);

		// no attacks on allies
		Entity brasil = amazonia.getOwner();
		colombia.getDiplomacy().putRelation(brasil, Relation.ALLIANCE);
		// With an alliance in place the move yields no events at all.
		assertEquals(0, MoveAction.create(world, colombia, 3, colombiaLand, amazonia, false, 50).create(world).size());
	}

	@Test
	public void takingTheRulersProvinceCapturesTheRuler() throws Exception {
		World world = DirectorTest.newWorld();
		world.setTurn(1);
		ProvinceList provinces = world.getProvinceList();
		Entity peru = world.getEntityList().get(3);
		Entity chile = world.getEntityList().get(4);
		Province chileLand = provinces.get(12);
		// Raising province 4 to 2000 lets the full 2000 move.
		provinces.get(4).setMilitary(2000);
		EventList events = MoveAction.create(world, peru, 1, provinces.get(4), chileLand, false, 2000).create(world);
		// The move event comes first and the RulerEvent second. Its entity 4 is Chile and its
		// actor 3 is Peru, by their list indexes.
		assertEquals(2, events.size());
		RulerEvent ruler = (RulerEvent)events.get(1);
		assertEquals(4, ruler.getEntity());
		assertEquals(3, ruler.getActor());
		// Chile had no other province: the ruler is killed
		assertFalse(chile.isAlive());
		assertNull(chile.getRulerPosition());
		assertSame(peru, chileLand.getOwner());
	}

	@Test
	public void refusedOrdersChangeNothing() throws Exception {
		World world = DirectorTest.newWorld();
		world.setTurn(1);
		Entity colombia = world.getEntityList().get(0);
		Province colombiaLand = world.getProvinceList().get(0);
		long money = colombia.getMoney();

		// more recruits than the money pays for
		assertEquals(0, RecruitAction.create(world, colombia, 1, colombiaLand, 1000).create(world).size());
		// a province of someone else, and no moves left
		assertEquals(0, RecruitAction.create(world, colombia, 2, world.getProvinceList().get(6), 10).create(world).size());
		colombia.setMoves(5);
		// With moves set to 5, even a recruit in its own province is refused.
		assertEquals(0, RecruitAction.create(world, colombia, 3, colombiaLand, 10).create(world).size());
		// Money and the 400 troops are unchanged after the three refusals.
		assertEquals(money, colombia.getMoney());
		assertEquals(400, colombiaLand.getMilitary());
		assertTrue(colombia.isAlive());
	}

}
