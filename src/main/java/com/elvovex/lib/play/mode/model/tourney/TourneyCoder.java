package com.elvovex.lib.play.mode.model.tourney;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;

import java.io.IOException;

/**
 * Encodes the option an account joins a tourney with; here the option is a text.
 */
public class TourneyCoder {

	public Object decodeOption(Input source) throws IOException {
		return source.readString();
	}

	public void encodeOption(Output destination, Object option) throws IOException {
		// Any option that is neither a String nor null fails the cast; decodeOption reads back
		// what this writes.
		destination.writeString((String)option);
	}
}
