/*
 * Converts a Tourney to and from the stream as a presence flag, then every field in declaration
 * order, id first and player count last. read mirrors write step by step. A field inserted on only
 * one side makes each following value be read as the wrong one, for example a string read where a
 * bool is expected. The nested host and pictures go through their own IO classes.
 */
package com.elvovex.lib.play.mode.transfer.tourney;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.disp.picture.transfer.PictureIO;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.role.user.transfer.AccountIO;

import java.io.IOException;

/**
 * Reads and writes a tourney, which may be null.
 */
public final class TourneyIO {

	private TourneyIO() {
		// not allowed instantiation
	}

	public static Tourney read(Input input) throws IOException {
		if (!input.readBool()) {
			return null;
		}
		// The id is read first and goes through the id constructor; every other field is set after
		// it.
		Tourney tourney = new Tourney(input.readLong());
		tourney.setName(input.readString());
		tourney.setPassword(input.readBool());
		tourney.setHost(AccountIO.read(input));
		tourney.setScenario(input.readString());
		tourney.setObjective(input.readString());
		tourney.setStatement(input.readString());
		tourney.setSetting(input.readString());
		tourney.setIcon(PictureIO.read(input));
		tourney.setImage(PictureIO.read(input));
		tourney.setDescription(input.readString());
		tourney.setWebsite(input.readString());
		tourney.setParameter(input.readString());
		tourney.setStart(input.readDateTime());
		tourney.setProgress(input.readString());
		tourney.setCondition(input.readBitGroup());
		tourney.setInactive(input.readDateTime());
		tourney.setPlayers(input.readLong());
		return tourney;
	}

	public static void write(Output output, Tourney tourney) throws IOException {
		output.writeBool(tourney != null);
		if (tourney != null) {
			output.writeLong(tourney.getId());
			output.writeString(tourney.getName());
			// Only the flag is sent; the password text never travels with a tourney.
			output.writeBool(tourney.isPassword());
			AccountIO.write(output, tourney.getHost());
			output.writeString(tourney.getScenario());
			output.writeString(tourney.getObjective());
			output.writeString(tourney.getStatement());
			output.writeString(tourney.getSetting());
			PictureIO.write(output, tourney.getIcon());
			PictureIO.write(output, tourney.getImage());
			output.writeString(tourney.getDescription());
			output.writeString(tourney.getWebsite());
			output.writeString(tourney.getParameter());
			output.writeDateTime(tourney.getStart());
			output.writeString(tourney.getProgress());
			output.writeBitGroup(tourney.getCondition());
			output.writeDateTime(tourney.getInactive());
			// The stored count goes along, so a client sees the number without fetching a player
			// list.
			output.writeLong(tourney.getPlayers());
		}
	}
}
