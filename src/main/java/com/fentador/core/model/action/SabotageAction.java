package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.event.SabotageEvent;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Sabotage;

/**
 * Sabotages another entity: steals a quarter of its money or stirs a revolt. Not in games without
 * extended actions.
 */
public class SabotageAction extends EntityAction {

	/** The fewest moves any sabotage takes. */
	public static final int MIN_MOVES = 30;

	private int objective;
	private Sabotage sabotage;

	public int getObjective() {
		return objective;
	}

	public void setObjective(int objective) {
		this.objective = objective;
	}

	public Sabotage getSabotage() {
		return sabotage;
	}

	public void setSabotage(Sabotage sabotage) {
		this.sabotage = sabotage;
	}

	public Entity getObjective(final World world) {
		return world.getEntityList().get(objective);
	}

	/**
	 * The moves a sabotage takes: 30 each.
	 */
	public static int getMoves(final Sabotage sabotage) {
		return 30;
	}

	/**
	 * The money a sabotage takes, rising a tenth every turn: stealing 400 and a revolt 300 at the
	 * start.
	 */
	public static long getMoney(final World world, final Sabotage sabotage) {
		// E.g. at turn 5 stealing takes 400 * 15 / 10 = 600 and a revolt 450. The division rounds
		// down.
		final long base = sabotage == Sabotage.STEAL ? 400 : 300;
		return base * (10 + world.getTurn()) / 10;
	}

	/**
	 * The least money any sabotage doable with the moves takes (or more than anyone has when none
	 * is).
	 */
	public static long getMinMoney(final World world, final int moves) {
		// Long.MAX_VALUE stands for no sabotage fitting the moves, so no amount of money is ever
		// enough.
		long min = Long.MAX_VALUE;
		for (Sabotage sabotage : Sabotage.values()) {
			if (getMoves(sabotage) <= moves) {
				min = Math.min(min, getMoney(world, sabotage));
			}
		}
		return min;
	}

	public static SabotageAction create(final World world, final Entity entity, final int sequence, final Entity objective, final Sabotage sabotage) {
		final SabotageAction action = init(new SabotageAction(), world, entity, sequence);
		action.setObjective(world.getEntityList().indexOf(objective));
		action.setSabotage(sabotage);
		return action;
	}

	@Override
	protected boolean isValid(final World world, final Entity entity) {
		// The objective must be another, living entity. Moves and money are checked for the chosen
		// sabotage at the current turn.
		return !world.getSetup().isNoExtendedActions() && getObjective(world) != entity && getObjective(world).isAlive()
				&& entity.getMoves() >= getMoves(sabotage) && entity.getMoney() >= getMoney(world, sabotage);
	}

	@Override
	protected EntityEvent createEvent(final World world) {
		final SabotageEvent event = new SabotageEvent();
		event.setObjective(objective);
		event.setSabotage(sabotage);
		return event;
	}

}
