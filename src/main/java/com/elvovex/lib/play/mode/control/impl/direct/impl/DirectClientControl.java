/*
 * Sends the four direct-mode game requests from the client. Each one opens its own channel, writes
 * an opcode byte from 16 to 19 followed by its arguments, closes the output, then reads a success
 * flag. A false flag is followed by a message string, which is thrown as ModeException. The write
 * order must match exactly what DirectHandlerControl reads for the same opcode, and the channel is
 * closed however the call ends.
 */
package com.elvovex.lib.play.mode.control.impl.direct.impl;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.play.game.control.GameControl;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.transfer.GameIO;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.impl.ModeClientControl;
import com.elvovex.lib.play.mode.control.impl.direct.DirectControl;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;

/**
 * Basic implementation of the client side control for managing games.
 */
public class DirectClientControl extends ModeClientControl implements DirectControl {

	/**
	 * Source of a new channel for every request; no channel is reused between calls.
	 */
	private IOClient client;
	
	public DirectClientControl(IOClient client, GameControl control) {
		super(client, control);
		this.client = client;
	}

	/**
	 * @see com.elvovex.lib.play.mode.control.impl.direct.DirectControl#createGame(com.elvovex.lib.role.user.model.Logon, java.lang.String, java.lang.String, com.elvovex.lib.role.user.model.Account, java.lang.Object)
	 */	
	public void createGame(Logon logon, String name, String password, Account host, Object world) throws ModeException, IOException {
		// Declared before the try so the finally block can close it whether writing, reading or
		// the ModeException ends the call.
		IOChannel channel = null;
		try {
			channel = client.open();
			Output output = channel.getOutput();
			// The handler subtracts 16, so 16 becomes case 0, the create branch.
			output.writeByte((byte)16);
			LogonIO.write(output, logon);
			output.writeString(name);
			output.writeString(password);
			AccountIO.write(output, host);
			// The world goes last, encoded by the game control's coder so that the handler's
			// decodeWorld reads it at the same position.
			this.getGameControl().getCoder().encodeWorld(output, world);
			// Closing the output ends the request before the reply is read from the same channel.
			output.close();
			
			Input input = channel.getInput();
			// Reply protocol: true means success with nothing more to read; false is followed by
			// the error text.
			if (!input.readBool()) {
				throw new ModeException(input.readString());
			}
		}
		finally {
			IOUtil.closeResource(channel);
		}		
	}
	
	/**
	 * @see com.elvovex.lib.play.mode.control.impl.direct.DirectControl#deleteGame(com.elvovex.lib.role.user.model.Logon, com.elvovex.lib.play.game.model.Game)
	 */	
	public void deleteGame(Logon logon, Game game) throws ModeException, IOException {
		IOChannel channel = null;
		try {
			channel = client.open();
			Output output = channel.getOutput();
			// 17 maps to the handler's delete case.
			output.writeByte((byte)17);
			LogonIO.write(output, logon);
			GameIO.write(output, game);
			output.close();
			
			Input input = channel.getInput();
			if (!input.readBool()) {
				throw new ModeException(input.readString());
			}
		}
		finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * @see com.elvovex.lib.play.mode.control.impl.direct.DirectControl#joinGame(com.elvovex.lib.role.user.model.Logon, com.elvovex.lib.play.game.model.Game, java.lang.String, com.elvovex.lib.role.user.model.Account, java.lang.Object)
	 */	
	public void joinGame(Logon logon, Game game, String password, Account account, Object option) throws ModeException, IOException {
		IOChannel channel = null;
		try {
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte)18);
			LogonIO.write(output, logon);
			GameIO.write(output, game);
			output.writeString(password);
			AccountIO.write(output, account);
			// 18 maps to the join case; the option is written last with the coder's encodeOption
			// to match decodeOption on the other side.
			this.getGameControl().getCoder().encodeOption(output, option);
			output.close();

			Input input = channel.getInput();
			if (!input.readBool()) {
				throw new ModeException(input.readString());
			}
		}
		finally {
			IOUtil.closeResource(channel);
		}		
	}
	
	/**
	 * @see com.elvovex.lib.play.mode.control.impl.direct.DirectControl#disjoinGame(com.elvovex.lib.role.user.model.Logon, com.elvovex.lib.play.game.model.Game, com.elvovex.lib.role.user.model.Account)
	 */	
	public void disjoinGame(Logon logon, Game game, Account account) throws ModeException, IOException {
		IOChannel channel = null;
		try {
			channel = client.open();
			Output output = channel.getOutput();
			// 19 maps to the disjoin case, which carries no password.
			output.writeByte((byte)19);
			LogonIO.write(output, logon);
			GameIO.write(output, game);
			AccountIO.write(output, account);
			output.close();

			Input input = channel.getInput();
			if (!input.readBool()) {
				throw new ModeException(input.readString());
			}
		}
		finally {
			IOUtil.closeResource(channel);
		}
	}
	
}
