package com.elvovex.lib.play.game.control.impl.turn.impl;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.control.impl.turn.TurnControl;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.turn.TurnCoder;
import com.elvovex.lib.play.game.transfer.GameIO;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.transfer.AccountIO;

import java.io.IOException;

/**
 * The client side of the turn control, talking to the host over an I/O client. Each request is a
 * method code (0 game, 1 world, 2 change, 3 submit, 4 reset, 5 start, 6 time), the game and the
 * account, then the call's own values (turn or entry, the entry written with the coder). The reply
 * starts with a success flag; on failure an error message follows, otherwise the result.
 */
public class TurnClientControl implements TurnControl {

	private IOClient client;
	private TurnCoder coder;

	public TurnClientControl(IOClient client, TurnCoder coder) {
		this.client = client;
		this.coder = coder;
	}

	@Override
	public TurnCoder getCoder() {
		return coder;
	}

	/**
	 * Opens a channel and writes the request head: method code, game and account.
	 */
	private IOChannel request(int method, Game game, Account account) throws IOException {
		IOChannel channel = client.open();
		Output output = channel.getOutput();
		// Only the low byte is sent; the codes run from 0 to 6.
		output.writeByte((byte)method);
		// Game and account are always written, so the host reads the same head for codes 0 to 5.
		GameIO.write(output, game);
		AccountIO.write(output, account);
		return channel;
	}

	/**
	 * Ends the request and reads the reply's success flag, throwing the host's error on failure.
	 */
	private Input reply(IOChannel channel) throws GameException, IOException {
		// Closing the output ends the request; a call's own values must be written before this.
		channel.getOutput().close();
		Input input = channel.getInput();
		if (!input.readBool()) {
			// The host's message becomes this exception's message; the caller's finally closes the
			// channel.
			throw new GameException(input.readString());
		}
		return input;
	}

	@Override
	public Game getGame(Game game) throws GameException, IOException {
		IOChannel channel = null;
		try {
			// No account goes with this request.
			channel = request(0, game, null);
			return GameIO.read(reply(channel));
		} finally {
			// Runs on success and on failure, including a GameException thrown by reply.
			IOUtil.closeResource(channel);
		}
	}

	@Override
	public Object getWorld(Game game, Account account) throws GameException, IOException {
		IOChannel channel = null;
		try {
			channel = request(1, game, account);
			return coder.decodeWorld(reply(channel));
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	@Override
	public Object getChange(Game game, Account account, int turn) throws GameException, IOException {
		IOChannel channel = null;
		try {
			channel = request(2, game, account);
			// The turn follows the head and is written before reply closes the output.
			channel.getOutput().writeInt(turn);
			return coder.decodeChange(reply(channel));
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	@Override
	public void submit(Game game, Account account, Object entry) throws GameException, IOException {
		IOChannel channel = null;
		try {
			channel = request(3, game, account);
			// The entry is written with the same coder the host reads it with.
			coder.encodeEntry(channel.getOutput(), entry);
			// Only the success flag is read, and no result is returned.
			reply(channel);
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	@Override
	public void reset(Game game, Account account) throws GameException, IOException {
		IOChannel channel = null;
		try {
			channel = request(4, game, account);
			reply(channel);
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	@Override
	public void start(Game game, Account account) throws GameException, IOException {
		IOChannel channel = null;
		try {
			channel = request(5, game, account);
			reply(channel);
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	@Override
	public long getTime() throws GameException, IOException {
		IOChannel channel = null;
		try {
			// No head here: only code 6 is sent, without game or account.
			channel = client.open();
			channel.getOutput().writeByte((byte)6);
			// The host's clock in milliseconds, read after the flag.
			return reply(channel).readLong();
		} finally {
			IOUtil.closeResource(channel);
		}
	}

}
