package com.elvovex.lib.play.game.store;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;

import java.io.IOException;

/**
 * Turns a game's change into bytes and back; a decode reads exactly what its encode wrote.
 */
public interface ChangeCoder {

	/**
	 * Must leave the input just past the change, so the data after it reads correctly.
	 */
	Object decodeChange(Input source) throws IOException;

	void encodeChange(Output destination, Object change) throws IOException;
}
