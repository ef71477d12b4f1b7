package com.fentador.core.control;

import com.fentador.core.model.World;
import com.fentador.core.model.action.Action;
import com.fentador.core.model.action.ActionList;
import com.fentador.core.model.action.EntityAction;
import com.fentador.core.model.event.Event;

/**
 * Gathers a player's turn on a world of its own: the turn's events are executed on it, then each
 * action given is carried out on it at once, so the player sees what the orders will do. Undoing
 * replays the remaining actions on the world as it was before the first action. The goal stays
 * bound to that world: it is judged on the game as the turn left it, not on the orders.
 */
public class Accumulator {

	private World world;
	/** The world before the first action, once one is given. */
	private World base;
	private ActionList actions = new ActionList();

	public Accumulator(World world) {
		this.world = world;
	}

	public World getWorld() {
		return world;
	}

	public void execute(Event event) {
		event.execute(world);
	}

	public void add(EntityAction action) {
		if (base == null) {
			// The world is copied only once, at the first action, after any events executed so
			// far. Every event must therefore be executed before the first action: replay starts
			// from base, so a later event would be lost on undo.
			base = world.clone();
			// The goal is bound to base, the world before any order.
			world.getGoal().setup(base);
		}
		actions.add(action);
		action.create(world);
	}

	public ActionList getActions() {
		return actions;
	}

	public ActionList getActions(Class<? extends Action> cls) {
		return actions.getActions(cls);
	}

	/**
	 * Takes back the last action; nothing happens when there is none.
	 */
	public void undo() {
		if (actions.size() > 0) {
			// The last action is dropped and the rest are replayed from base, rather than undoing
			// that one action.
			actions.remove(actions.size() - 1);
			replay();
		}
	}

	public void clear() {
		actions.clear();
		// Before any action base is null, so clearing leaves the world as it is.
		replay();
	}

	private void replay() {
		if (base != null) {
			// Each replay works on a fresh copy, so base itself never changes.
			world = base.clone();
			world.getGoal().setup(base);
			for (int i = 0; i < actions.size(); i++) {
				actions.get(i).create(world);
			}
		}
	}

}
