package com.fentador.core.model.action;

import com.fentador.core.model.World;
import com.fentador.core.model.event.EventList;

/**
 * An order given in a turn. It is carried out by creating its events, which are executed on the
 * world at once, so later orders see what earlier ones did.
 */
public abstract class Action {

	/**
	 * Creates the order's events and executes them on the world. An order the world no longer
	 * allows (moves, money, owner...) is refused: it gives no events and changes nothing.
	 */
	public abstract EventList create(World world);

}
