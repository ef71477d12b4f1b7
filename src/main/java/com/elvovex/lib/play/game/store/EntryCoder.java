package com.elvovex.lib.play.game.store;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;

import java.io.IOException;

/**
 * Turns a game's entry into bytes and back; a decode reads exactly what its encode wrote.
 */
public interface EntryCoder {

	/**
	 * Must stop right after the entry, so the next entry or field is read from the right place.
	 */
	Object decodeEntry(Input source) throws IOException;

	void encodeEntry(Output destination, Object entry) throws IOException;
}
