package com.fentador.core.model.event;

import com.fentador.core.model.World;

/**
 * A change to the world made in a turn. Events refer to provinces and entities by index, so the
 * same event runs alike on every copy of the world; executing it must give the same result on
 * each.
 */
public abstract class Event {

	/**
	 * Applies the change to the world.
	 */
	public abstract void execute(World world);

}
