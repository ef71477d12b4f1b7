package com.elvovex.lib.play.game.store;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;

import java.io.IOException;

/**
 * Turns a game's world into bytes and back; a decode reads exactly what its encode wrote.
 */
public interface WorldCoder {

	/**
	 * Must read no further than the world's own bytes, so the data after it stays intact.
	 */
	Object decodeWorld(Input source) throws IOException;

	void encodeWorld(Output destination, Object world) throws IOException;
}
