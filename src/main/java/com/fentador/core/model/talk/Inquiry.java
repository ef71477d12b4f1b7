package com.fentador.core.model.talk;

import com.fentador.core.model.World;

/**
 * A notice the recipient answers: confirmed, it is executed on the world if still valid.
 */
public abstract class Inquiry extends Notice {

	/**
	 * Carries out what the sender asked for.
	 */
	public abstract void execute(World world);

	/**
	 * Returns true while the inquiry can still be carried out.
	 */
	public abstract boolean isValid(World world);

	/**
	 * The text the sender reads once the inquiry is answered.
	 */
	public abstract String getText(boolean confirm);

}
