/*
 * Serves the server side of the direct-mode requests. It reads an opcode byte and passes anything
 * below 16 to the parent handler. Otherwise it decodes the arguments in the order
 * DirectClientControl writes them and calls the DirectControl. Each reply is a true flag, or false
 * plus the ModeException message. I/O failures are logged rather than rethrown, and both streams
 * are closed whatever happens.
 */
package com.elvovex.lib.play.mode.control.impl.direct.impl;

import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.transfer.GameIO;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.impl.ModeHandlerControl;
import com.elvovex.lib.play.mode.control.impl.direct.DirectControl;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Basic implementation of a handler for mode related commands.
 */
public class DirectHandlerControl extends ModeHandlerControl {
	
	private static Logger logger = Logger.getLogger("com.elvovex.lib");
	
	// class members
	private DirectControl control;
	
	/**
	 * The same control is handed to the parent for the lower opcodes and kept here for the four
	 * game operations.
	 */
	public DirectHandlerControl(DirectControl control) {
		super(control);
		this.control = control;
	}
	
	/**
	 * @see com.elvovex.lib.play.mode.control.impl.ModeHandlerControl#handle(com.elvovex.lib.base.io.Input, com.elvovex.lib.base.io.Output)
	 */
	public void handle(Input input, Output output) throws IOException {
		try {
			// get method/function to run; methods below 16 belong to the parent handler
			int method = input.readByte();
			if (method < 16) {
				this.handle(input, output, method);
			}
			else {
				// Shifts to a zero-based case; for example, byte 18 becomes 2 and selects join.
				method -= 16;
				switch (method) {
				case 0: {
					Logon logon = LogonIO.read(input);
					String name = input.readString();
					String password = input.readString();
					Account host = AccountIO.read(input);
					Object world = control.getGameControl().getCoder().decodeWorld(input);
					// Input is closed once the request is fully read, before the control does any
					// work.
					input.close();
					
					try {
						// call handler
						control.createGame(logon, name, password, host, world);
						
						// result
						output.writeBool(true);
					}
					catch (ModeException e) {
						// result
						output.writeBool(false);
						// The client turns this text back into a ModeException.
						output.writeString(e.getMessage());
					}
					output.close();
					break;				
				}
				case 1: {
					Logon logon = LogonIO.read(input);
					Game game = GameIO.read(input);
					input.close();
					
					try {
						// Only ModeException becomes a false reply; an IOException here skips the
						// reply and reaches the outer catch.
						control.deleteGame(logon, game);
						output.writeBool(true);
					}
					catch (ModeException e) {
						output.writeBool(false);
						output.writeString(e.getMessage());						
					}
					output.close();
					break;				
				}
				case 2: {
					Logon logon = LogonIO.read(input);
					Game game = GameIO.read(input);
					String password = input.readString();
					Account account = AccountIO.read(input);
					// Decoded with the game coder, mirroring encodeOption on the client.
					Object option = control.getGameControl().getCoder().decodeOption(input);
					input.close();
					
					try {
						// call handler
						control.joinGame(logon, game, password, account, option);

						// result
						output.writeBool(true);
					}
					catch (ModeException e) {					
						output.writeBool(false);
						output.writeString(e.getMessage());
					}
					output.close();
					break;				
				}
				case 3: {
					Logon logon = LogonIO.read(input);
					Game game = GameIO.read(input);
					Account account = AccountIO.read(input);
					input.close();
					
					try {
						// call handler
						control.disjoinGame(logon, game, account);

						// result
						output.writeBool(true);
					}
					catch (ModeException e) {
						output.writeBool(false);
						output.writeString(e.getMessage());
					}
					output.close();
					break;				
				}
				default:
					// Opcodes 20 and up end here; this exception is not caught below, yet the
					// finally block still closes both streams, and no reply is written.
					throw new RuntimeException("Method not implemented: " + method);
								
				}
			}
		}
		catch (IOException e) {
			// Logged instead of rethrown, so I/O failures while reading or replying do not reach
			// the caller.
			logger.log(Level.WARNING, "Processing problem.", e);
		}
		finally {
			// always make sure we close down
			IOUtil.closeResources(input, output);
		}
	}

}
