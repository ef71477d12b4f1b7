/*
 * Sends a list as a presence flag, an int element count and each element through TourneyIO.
 * Because TourneyIO writes its own null flag, null elements survive the trip. An empty list still
 * sends the flag and a zero count, so it reads back empty, not null.
 */
package com.elvovex.lib.play.mode.transfer.tourney;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.play.mode.model.tourney.TourneyList;

import java.io.IOException;

/**
 * Reads and writes a list of tourneys, which may be null.
 */
public final class TourneyListIO {

	private TourneyListIO() {
		// not allowed instantiation
	}

	public static TourneyList read(Input input) throws IOException {
		if (!input.readBool()) {
			return null;
		}
		TourneyList list = new TourneyList();
		int size = input.readInt();
		for (int i = 0; i < size; i++) {
			list.add(TourneyIO.read(input));
		}
		return list;
	}

	public static void write(Output output, TourneyList list) throws IOException {
		output.writeBool(list != null);
		if (list != null) {
			output.writeInt(list.size());
			for (int i = 0; i < list.size(); i++) {
				TourneyIO.write(output, list.get(i));
			}
		}
	}
}
