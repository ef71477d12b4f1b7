/*
 * Implements the TurnCoder hooks for this game by handing worlds, changes and entries to WorldIO,
 * ChangeIO and EntryIO. The untyped objects are cast to World, EventList and ActionList, so a
 * wrong type fails with ClassCastException. Options travel as two ints, and commands carry no
 * data.
 */
package com.fentador.core.control;

import com.fentador.core.model.World;
import com.fentador.core.model.action.ActionList;
import com.fentador.core.model.event.EventList;
import com.fentador.core.transfer.ChangeIO;
import com.fentador.core.transfer.EntryIO;
import com.fentador.core.transfer.WorldIO;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.play.game.model.turn.TurnCoder;

import java.io.IOException;

public class WorldCoder implements TurnCoder {

	@Override
	public Object decodeWorld(Input source) throws IOException {
		return WorldIO.read(source);
	}

	@Override
	public void encodeWorld(Output destination, Object world) throws IOException {
		WorldIO.write(destination, (World)world);
	}

	
	/**
	 * Array initializer elements are evaluated left to right, so index 0 gets the first int read,
	 * matching the write order in encodeOption.
	 */
	@Override
	public Object decodeOption(Input source) throws IOException {
		// a pair of Integer
		return new Integer[]{source.readInt(), source.readInt()};
	}

	@Override
	public void encodeOption(Output destination, Object option) throws IOException {
		// a pair of Integer
		destination.writeInt(((Integer[])option)[0]);
		destination.writeInt(((Integer[])option)[1]);
	}

	
	@Override
	public Object decodeChange(Input source) throws IOException {
		return ChangeIO.read(source);
	}

	@Override
	public void encodeChange(Output destination, Object events) throws IOException {
		ChangeIO.write(destination, (EventList)events);
	}

	
	@Override
	public Object decodeEntry(Input source) throws IOException {
		return EntryIO.read(source);
	}

	@Override
	public void encodeEntry(Output destination, Object actions) throws IOException {
		EntryIO.write(destination, (ActionList)actions);
	}

	
	@Override
	public Object decodeCommand(Input source) throws IOException {
		// Commands have no payload: decoding reads nothing and yields null, and encodeCommand
		// writes nothing.
		return null;
	}
	
	@Override
	public void encodeCommand(Output destination, Object command) throws IOException {
	}

	
}
