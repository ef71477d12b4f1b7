package com.fentador.core.control;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;

import java.io.IOException;

/**
 * The tourney coder of this game: a player's join option is two ints, as WorldCoder writes it.
 */
public class TourneyCoder extends com.elvovex.lib.play.mode.model.tourney.TourneyCoder {

	@Override
	public Object decodeOption(Input source) throws IOException {
		// Two ints in the same order as encodeOption writes them, read back as an Integer[2].
		return new Integer[]{source.readInt(), source.readInt()};
	}

	@Override
	public void encodeOption(Output destination, Object option) throws IOException {
		// The option must be an Integer array with at least two elements, or the cast or index
		// throws.
		destination.writeInt(((Integer[])option)[0]);
		destination.writeInt(((Integer[])option)[1]);
	}

}
