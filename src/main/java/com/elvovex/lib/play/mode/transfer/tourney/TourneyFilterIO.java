/*
 * Writes a filter as a presence flag followed by host, scenario, objective, condition set,
 * condition mask and excluded account, and reads them back in the same order. Both sides must list
 * the fields identically; a field added to one side alone shifts every later read.
 */
package com.elvovex.lib.play.mode.transfer.tourney;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.play.mode.model.tourney.TourneyFilter;
import com.elvovex.lib.role.user.transfer.AccountIO;

import java.io.IOException;

/**
 * Reads and writes a tourney filter, which may be null.
 */
public final class TourneyFilterIO {

	private TourneyFilterIO() {
		// not allowed instantiation
	}

	public static TourneyFilter read(Input input) throws IOException {
		// A false flag means null was written and no fields follow.
		if (!input.readBool()) {
			return null;
		}
		TourneyFilter filter = new TourneyFilter();
		filter.setHost(AccountIO.read(input));
		filter.setScenario(input.readString());
		filter.setObjective(input.readString());
		filter.setConditionSet(input.readBitGroup());
		filter.setConditionMask(input.readBitGroup());
		filter.setExclusion(AccountIO.read(input));
		return filter;
	}

	public static void write(Output output, TourneyFilter filter) throws IOException {
		output.writeBool(filter != null);
		if (filter != null) {
			AccountIO.write(output, filter.getHost());
			output.writeString(filter.getScenario());
			output.writeString(filter.getObjective());
			output.writeBitGroup(filter.getConditionSet());
			output.writeBitGroup(filter.getConditionMask());
			AccountIO.write(output, filter.getExclusion());
		}
	}
}
