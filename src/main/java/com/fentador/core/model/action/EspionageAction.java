package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.event.EspionageEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Espionage;

/**
 * Spies on another entity: its wealth, its military, its messages or where its ruler is. Not in
 * games without extended actions.
 */
public class EspionageAction extends EntityAction {

	/** The fewest moves any espionage takes. */
	public static final int MIN_MOVES = 10;

	private int objective;
	private Espionage espionage;

	public int getObjective() {
		return objective;
	}

	public void setObjective(int objective) {
		this.objective = objective;
	}

	public Espionage getEspionage() {
		return espionage;
	}

	public void setEspionage(Espionage espionage) {
		this.espionage = espionage;
	}

	public Entity getObjective(final World world) {
		return world.getEntityList().get(objective);
	}

	/**
	 * The moves an espionage takes: wealth and military 10, messages 15, ruler 20.
	 */
	public static int getMoves(final Espionage espionage) {
		// Any value not listed, the ruler included, takes 20.
		switch (espionage) {
		case WEALTH:
		case MILITARY:
			return 10;
		case MESSAGES:
			return 15;
		default:
			return 20;
		}
	}

	/**
	 * The money an espionage takes, rising a tenth every turn: wealth 100, military 150, messages
	 * 200 and ruler 300 at the start.
	 */
	public static long getMoney(final World world, final Espionage espionage) {
		// Any value not listed, the ruler included, costs 300 as base.
		final long base = espionage == Espionage.WEALTH ? 100 : espionage == Espionage.MILITARY ? 150 : espionage == Espionage.MESSAGES ? 200 : 300;
		// Multiplied before dividing. Turn 0 gives the base; at turn 5, wealth costs 100 * 15 / 10
		// = 150, and the ruler at turn 3 costs 300 * 13 / 10 = 390.
		return base * (10 + world.getTurn()) / 10;
	}

	/**
	 * The least money any espionage doable with the moves takes (or more than anyone has when
	 * none is).
	 */
	public static long getMinMoney(final World world, final int moves) {
		// Stays Long.MAX_VALUE when moves are below 10, so any money check against it fails.
		long min = Long.MAX_VALUE;
		for (Espionage espionage : Espionage.values()) {
			// With 12 moves only wealth and military qualify, so the result is the wealth price.
			if (getMoves(espionage) <= moves) {
				min = Math.min(min, getMoney(world, espionage));
			}
		}
		return min;
	}

	public static EspionageAction create(final World world, final Entity entity, final int sequence, final Entity objective, final Espionage espionage) {
		final EspionageAction action = init(new EspionageAction(), world, entity, sequence);
		action.setObjective(world.getEntityList().indexOf(objective));
		action.setEspionage(espionage);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		// The objective must be alive and not the spy itself. Both the moves and the money of the
		// chosen espionage must be available.
		return !world.getSetup().isNoExtendedActions() && getObjective(world) != entity && getObjective(world).isAlive()
				&& entity.getMoves() >= getMoves(espionage) && entity.getMoney() >= getMoney(world, espionage);
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final EspionageEvent event = new EspionageEvent();
		event.setObjective(objective);
		event.setEspionage(espionage);
		return event;
	}

}
