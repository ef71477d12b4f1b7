/*
 * Decodes one mode request on the server, passes it to the wrapped mode control and encodes the
 * answer, as the counterpart of ModeClientControl. A subclass implements handle(input, output);
 * once it has read a code below 16, it can pass that code to the protected handle, which reads the
 * remaining fields in the order the client wrote them. Each case closes the input after its last
 * field and before calling the control, then writes the answer and closes the output. The filter
 * encoding is shared with the client through the package-level writeFilter and readFilter.
 */
package com.elvovex.lib.play.mode.control.impl;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.game.transfer.GameIO;
import com.elvovex.lib.play.game.transfer.GameListIO;
import com.elvovex.lib.play.mode.control.ModeControl;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;

/**
 * Server side of a mode: decodes a client's request, calls the control and writes its answer.
 * Request codes below 16 are the ones every mode answers (see ModeClientControl).
 */
public abstract class ModeHandlerControl {

	private ModeControl control;

	public ModeHandlerControl(ModeControl control) {
		this.control = control;
	}

	/** Handles one request; the input holds it, the answer goes to the output. */
	public abstract void handle(Input input, Output output) throws IOException;

	/** Handles a request with a code below 16, whose code is already read. */
	protected void handle(Input input, Output output, int method) throws IOException {
		switch (method) {
		case 0: {
			Logon logon = LogonIO.read(input);
			input.close();
			output.writeLong(control.getTime(logon));
			output.close();
			break;
		}
		case 1: {
			Logon logon = LogonIO.read(input);
			long id = input.readLong();
			input.close();
			writeGame(output, control.getGame(logon, id));
			output.close();
			break;
		}
		case 2: {
			Logon logon = LogonIO.read(input);
			String name = input.readString();
			input.close();
			writeGame(output, control.getGame(logon, name));
			output.close();
			break;
		}
		case 3: {
			Logon logon = LogonIO.read(input);
			GameFilter filter = readFilter(input);
			long start = input.readLong();
			long limit = input.readLong();
			input.close();
			GameList list = control.getGameList(logon, filter, start, limit);
			GameListIO.write(output, list);
			output.close();
			break;
		}
		case 4: {
			Logon logon = LogonIO.read(input);
			Game game = GameIO.read(input);
			Account account = AccountIO.read(input);
			input.close();
			output.writeBitGroup(control.getStatus(logon, game, account));
			output.close();
			break;
		}
		// Any other code, such as 5, ends in an unchecked RuntimeException rather than an
		// IOException, and the output is not closed on this path.
		default:
			throw new RuntimeException("Method not implemented: " + method);
		}
	}

	/** Writes a game that may be null. */
	private static void writeGame(Output output, Game game) throws IOException {
		// The flag comes first so the client's readGame knows whether a game follows.
		output.writeBool(game != null);
		if (game != null) {
			GameIO.write(output, game);
		}
	}

	static void writeFilter(Output output, GameFilter filter) throws IOException {
		// A null filter is written as a single false flag; otherwise the five fields follow in
		// this order, which readFilter must keep.
		output.writeBool(filter != null);
		if (filter != null) {
			AccountIO.write(output, filter.getHost());
			output.writeString(filter.getScenario());
			output.writeString(filter.getObjective());
			output.writeBitGroup(filter.getConditionSet());
			output.writeBitGroup(filter.getConditionMask());
		}
	}

	static GameFilter readFilter(Input input) throws IOException {
		if (!input.readBool()) {
			return null;
		}
		// A new filter is filled from the stream, reading its fields in the order writeFilter
		// wrote them.
		GameFilter filter = new GameFilter();
		filter.setHost(AccountIO.read(input));
		filter.setScenario(input.readString());
		filter.setObjective(input.readString());
		filter.setConditionSet(input.readBitGroup());
		filter.setConditionMask(input.readBitGroup());
		return filter;
	}
}
