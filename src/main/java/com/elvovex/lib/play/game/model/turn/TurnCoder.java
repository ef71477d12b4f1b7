package com.elvovex.lib.play.game.model.turn;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.play.game.store.ChangeCoder;
import com.elvovex.lib.play.game.store.EntryCoder;
import com.elvovex.lib.play.game.store.WorldCoder;

import java.io.IOException;

/**
 * Writes and reads the parts of a turn-based game: its world, a player's join option, the changes
 * of a turn, a player's entry and commands. Each decode reads exactly what its encode wrote.
 */
public interface TurnCoder extends WorldCoder, ChangeCoder, EntryCoder {

	/**
	 * Restated from WorldCoder, ChangeCoder and EntryCoder, so one object serves every part of a
	 * turn-based game.
	 */
	public Object decodeWorld(Input source) throws IOException;

	public void encodeWorld(Output destination, Object world) throws IOException;

	/**
	 * The option a player gives when joining. Decode must consume exactly the bytes encode wrote,
	 * so the fields that follow stay aligned.
	 */
	public Object decodeOption(Input source) throws IOException;

	public void encodeOption(Output destination, Object option) throws IOException;

	public Object decodeChange(Input source) throws IOException;

	public void encodeChange(Output destination, Object change) throws IOException;

	public Object decodeEntry(Input source) throws IOException;

	public void encodeEntry(Output destination, Object entry) throws IOException;

	/**
	 * Commands exist only here, not in any of the stored coders.
	 */
	public Object decodeCommand(Input source) throws IOException;

	public void encodeCommand(Output destination, Object command) throws IOException;

}
