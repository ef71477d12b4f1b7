package com.fentador.core.model.trigger;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EventList;

import java.io.Serializable;
import java.util.Random;

/**
 * Something a scenario makes happen at a turn. A random trigger instead fires in any turn with a
 * chance of one in its turn number, so one at turn 10 fires about every 10 turns, and only when the
 * world plays with random events.
 */
@SuppressWarnings("serial")
public abstract class Trigger implements Serializable {

	/**
	 * One unseeded generator is shared by every trigger, so random firing differs from run to run.
	 */
	private static final Random generator = new Random();

	private int turn;
	private boolean random;

	/**
	 * Returns the events the trigger fires in the world's current turn (executed on the world), or
	 * an empty list.
	 */
	public EventList create(World world) {
		boolean fire;
		if (random) {
			// The turn > 0 check keeps nextInt from a bound of 0 or less, which it rejects. A turn
			// of 1 fires every time.
			fire = world.getSetup().isRandomEvents() && turn > 0 && generator.nextInt(turn) == 0;
		} else {
			// A trigger that is not random fires only in its exact turn, never later.
			fire = (world.getTurn() == turn);
		}
		return fire ? createEvents(world) : new EventList();
	}

	/**
	 * Creates the trigger's events and executes them on the world.
	 */
	protected abstract EventList createEvents(World world);

	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

	public boolean isRandom() {
		return random;
	}

	public void setRandom(boolean random) {
		this.random = random;
	}

}
