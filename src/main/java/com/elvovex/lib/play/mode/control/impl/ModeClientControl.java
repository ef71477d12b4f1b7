/*
 * Sends each mode request to the server over a fresh channel from the client and decodes the
 * reply. Every request method follows the same steps: open a channel, write a one-byte request
 * code, the logon and the arguments, close the output, read the answer, and close the channel in a
 * finally block whether or not the exchange failed. The codes 0 to 4 and the order of the written
 * fields must match the cases of ModeHandlerControl.handle, which reads them back in the same
 * order.
 */
package com.elvovex.lib.play.mode.control.impl;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.play.game.control.GameControl;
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
 * Client side of the requests every mode answers; they use the request codes below 16, which
 * the mode handler serves.
 */
public class ModeClientControl implements ModeControl {

	private IOClient client;
	/**
	 * getGameControl returns this game control as is, so that call never goes over a channel.
	 */
	private GameControl control;

	public ModeClientControl(IOClient client, GameControl control) {
		this.client = client;
		this.control = control;
	}

	@Override
	public GameControl getGameControl() {
		return control;
	}

	@Override
	public long getTime(Logon logon) throws IOException {
		// Declared outside the try so the finally block can reach it; it is still null if open
		// throws.
		IOChannel channel = null;
		try {
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte)0);
			LogonIO.write(output, logon);
			// The output is closed before the answer is read, which matches the handler: it reads
			// every field and closes its input before it calls the control and writes back.
			output.close();
			return channel.getInput().readLong();
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	@Override
	public Game getGame(Logon logon, long id) throws IOException {
		IOChannel channel = null;
		try {
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte)1);
			LogonIO.write(output, logon);
			output.writeLong(id);
			output.close();
			return readGame(channel.getInput());
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	@Override
	public Game getGame(Logon logon, String name) throws IOException {
		IOChannel channel = null;
		try {
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte)2);
			LogonIO.write(output, logon);
			output.writeString(name);
			output.close();
			return readGame(channel.getInput());
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/** Reads a game that may be null. */
	private static Game readGame(Input input) throws IOException {
		// A leading false means the server sent no game; a true flag is followed by the game as
		// GameIO encodes it.
		return input.readBool() ? GameIO.read(input) : null;
	}

	@Override
	public GameList getGameList(Logon logon, GameFilter filter, long start, long limit) throws IOException {
		IOChannel channel = null;
		try {
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte)3);
			LogonIO.write(output, logon);
			// The filter uses the encoding that the server's readFilter expects, so a null filter
			// travels as a single false flag.
			ModeHandlerControl.writeFilter(output, filter);
			output.writeLong(start);
			output.writeLong(limit);
			output.close();
			return GameListIO.read(channel.getInput());
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	@Override
	public BitGroup getStatus(Logon logon, Game game, Account account) throws IOException {
		IOChannel channel = null;
		try {
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte)4);
			LogonIO.write(output, logon);
			// The whole game is sent, not just its id, and the handler rebuilds it with
			// GameIO.read.
			GameIO.write(output, game);
			AccountIO.write(output, account);
			output.close();
			return channel.getInput().readBitGroup();
		} finally {
			IOUtil.closeResource(channel);
		}
	}
}
