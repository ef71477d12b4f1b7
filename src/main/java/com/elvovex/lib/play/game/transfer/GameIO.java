/*
 * Serialises a Game field by field over the library's Input and Output. read builds a new Game and
 * fills each field in the exact sequence write emits them, with the host handed to AccountIO, so
 * the two methods form one wire format: adding, removing or reordering a field on one side needs
 * the same change on the other, or every later field is read out of place.
 */
package com.elvovex.lib.play.game.transfer;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.role.user.transfer.AccountIO;

import java.io.IOException;

/**
 * The I/O operations for a game; read takes the fields in the order write gives them.
 */
public final class GameIO {

	private GameIO() {
		// static methods only
	}

	/**
	 * Reads id, name, password flag, host, the five text fields from scenario to progress,
	 * condition, inactive time and player count, in that order.
	 */
	public static Game read(Input in) throws IOException {
		Game game = new Game();
		game.setId(in.readLong());
		game.setName(in.readString());
		game.setPassword(in.readBool());
		game.setHost(AccountIO.read(in));
		game.setScenario(in.readString());
		game.setObjective(in.readString());
		game.setStatement(in.readString());
		game.setSetting(in.readString());
		game.setProgress(in.readString());
		game.setCondition(in.readBitGroup());
		game.setInactive(in.readDateTime());
		game.setPlayers(in.readInt());
		return game;
	}

	/**
	 * Writes the fields in the sequence read expects, ending with the player count.
	 */
	public static void write(Output out, Game game) throws IOException {
		out.writeLong(game.getId());
		out.writeString(game.getName());
		out.writeBool(game.isPassword());
		AccountIO.write(out, game.getHost());
		out.writeString(game.getScenario());
		out.writeString(game.getObjective());
		out.writeString(game.getStatement());
		out.writeString(game.getSetting());
		out.writeString(game.getProgress());
		out.writeBitGroup(game.getCondition());
		out.writeDateTime(game.getInactive());
		out.writeInt(game.getPlayers());
	}

}
