/*
 * Serves the server side of the tourney protocol. It reads one request id byte, hands ids below 16
 * to the inherited mode handler, and otherwise subtracts 16 and dispatches to one case per tourney
 * operation. Each case reads the arguments in the order the client wrote them, closes the input,
 * calls the wrapped TourneyControl and writes the result back. Mutating operations answer with a
 * success flag, plus an error message when the control throws ModeException; queries write their
 * result alone. IOExceptions are logged rather than rethrown, and both streams are closed in
 * finally.
 */
package com.elvovex.lib.play.mode.control.impl.tourney.impl;

import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.disp.picture.transfer.PictureIO;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.game.transfer.GameIO;
import com.elvovex.lib.play.game.transfer.GameListIO;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.impl.ModeHandlerControl;
import com.elvovex.lib.play.mode.control.impl.tourney.TourneyControl;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyFilter;
import com.elvovex.lib.play.mode.model.tourney.TourneyList;
import com.elvovex.lib.play.mode.transfer.tourney.TourneyFilterIO;
import com.elvovex.lib.play.mode.transfer.tourney.TourneyIO;
import com.elvovex.lib.play.mode.transfer.tourney.TourneyListIO;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.AccountListIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server side tourney handler communicating with the client side
 * tourney control.
 */
public class TourneyHandlerControl extends ModeHandlerControl {

    /**
     * Shared by all instances; only IOExceptions caught in handle are logged to it, at WARNING
     * level.
     */
    private static Logger logger = Logger.getLogger("com.elvovex.lib");
	
	/**
	 * The tourney implementation that every case delegates to; it also supplies the option coder
	 * and, through getGameControl(), the world coder.
	 */
	private TourneyControl control;
	
	/**
	 * The same control is passed to the superclass as well.
	 */
	public TourneyHandlerControl(TourneyControl control) {
		super(control);
		this.control = control;
	}

	/**
	 * Processes exactly one request per call. For example, client id 25 becomes case 9 after the
	 * offset, which is the filter-based tourney list.
	 */
	@Override
    public void handle(Input input, Output output) throws IOException {
		try {
			// identify service to use
			int method = input.readByte();
		
			// lower method ids are processed by the mode handler
			if (method < 16) {
				// The id byte has already been consumed, so it is passed along for the inherited
				// handler to dispatch on.
				handle(input, output, method);
			} else {
				// offset
				method -= 16;
				
				// Case numbers equal the client request ids minus 16, so ids 16 to 33 map to cases
				// 0 to 17; anything higher lands in default.
				switch (method) {
					case 0: {
						Logon logon = LogonIO.read(input);
						String name = input.readString();
						String password = input.readString();
						Account host = AccountIO.read(input);
						Object world = control.getGameControl().getCoder().decodeWorld(input);
						Picture icon = PictureIO.read(input);
						Picture image = PictureIO.read(input);
						String description = input.readString();
						String website = input.readString();
						String parameter = input.readString();
						DateTime start = input.readDateTime();
						// The input is closed once every argument is read and before the control
						// is called, so the reply is written only after the request is fully
						// consumed.
						input.close();
						
						try {
							control.createTourney(logon, name, password, host, world, icon, image, description, website, parameter, start);
							output.writeBool(true);
						} catch (ModeException e) {
							output.writeBool(false);
							output.writeString(e.getMessage());
						}
						output.close();		
						break;
					}
					case 1: {
						Logon logon = LogonIO.read(input);
						Tourney tourney = TourneyIO.read(input);
						input.close();
						
						try {
							control.deleteTourney(logon, tourney);
							output.writeBool(true);
						} catch (ModeException e) {
							output.writeBool(false);
							output.writeString(e.getMessage());
						}
						output.close();		
						break;
					}
					case 2: {
						Logon logon = LogonIO.read(input);
						Tourney tourney = TourneyIO.read(input);
						String password = input.readString();
						Account account = AccountIO.read(input);
						// Decoded with the control's own coder, which must match the TourneyCoder
						// encoding used by the client.
						Object option = control.getCoder().decodeOption(input);
						input.close();
						
						try {
							control.joinTourney(logon, tourney, password, account, option);
							output.writeBool(true);
						} catch (ModeException e) {
							output.writeBool(false);
							output.writeString(e.getMessage());
						}
						output.close();		
						break;
					}
					case 3: {
						Logon logon = LogonIO.read(input);
						Tourney tourney = TourneyIO.read(input);
						Account account = AccountIO.read(input);
						input.close();
						
						try {
							control.disjoinTourney(logon, tourney, account);
							output.writeBool(true);
						} catch (ModeException e) {
							output.writeBool(false);
							output.writeString(e.getMessage());
						}
						output.close();		
						break;
					}
					case 4: {
						Logon logon = LogonIO.read(input);
						Tourney tourney = TourneyIO.read(input);
						input.close();
						
						// No flag precedes the world; the client decodes the stream directly with
						// its game coder.
						Object world = control.getWorld(logon, tourney);
						control.getGameControl().getCoder().encodeWorld(output, world);
						output.close();		
						break;
					}
					case 5: {
						Logon logon = LogonIO.read(input);
						String name = input.readString();
						input.close();
	
						Tourney tourney = control.getTourney(logon, name);
						TourneyIO.write(output, tourney);
						output.close();		
						break;
					}
					case 6: {
						Logon logon = LogonIO.read(input);
						long id = input.readLong();
						input.close();
	
						Tourney tourney = control.getTourney(logon, id);
						TourneyIO.write(output, tourney);
						output.close();		
						break;
					}
					case 7: {
						Logon logon = LogonIO.read(input);
						Account account = AccountIO.read(input);
						BitGroup statusSet = input.readBitGroup();
						BitGroup statusMask = input.readBitGroup();
						long start = input.readLong();
						long limit = input.readLong();
						input.close();
	
						// The status bits and the start and limit paging values are passed through
						// unchanged; the control decides what they select.
						TourneyList list = control.getTourneyList(logon, account, statusSet, statusMask, start, limit);
						TourneyListIO.write(output, list);
						output.close();		
						break;
					}
					case 8: {
						Logon logon = LogonIO.read(input);
						Account account = AccountIO.read(input);
						BitGroup statusSet = input.readBitGroup();
						BitGroup statusMask = input.readBitGroup();
						input.close();
	
						// The count travels as a bare long, matching the client's readLong.
						long count = control.getTourneySize(logon, account, statusSet, statusMask);
						output.writeLong(count);
						output.close();		
						break;
					}
					case 9: {
						Logon logon = LogonIO.read(input);
						TourneyFilter filter = TourneyFilterIO.read(input);
						long start = input.readLong();
						long limit = input.readLong();
						input.close();
	
						TourneyList list = control.getTourneyList(logon, filter, start, limit);
						TourneyListIO.write(output, list);
						output.close();		
						break;
					}
					case 10: {
						Logon logon = LogonIO.read(input);
						TourneyFilter filter = TourneyFilterIO.read(input);
						input.close();
	
						long count = control.getTourneySize(logon, filter);
						output.writeLong(count);
						output.close();		
						break;
					}
					case 11: {
						Logon logon = LogonIO.read(input);
						Tourney tourney = TourneyIO.read(input);
						BitGroup statusSet = input.readBitGroup();
						BitGroup statusMask = input.readBitGroup();
						long start = input.readLong();
						long limit = input.readLong();
						input.close();
	
						// The player list is written with AccountListIO, the same codec the client
						// reads it with.
						AccountList list = control.getPlayerList(logon, tourney, statusSet, statusMask, start, limit);
						AccountListIO.write(output, list);
						output.close();		
						break;
					}
					case 12: {
						Logon logon = LogonIO.read(input);
						Tourney tourney = TourneyIO.read(input);
						BitGroup statusSet = input.readBitGroup();
						BitGroup statusMask = input.readBitGroup();
						input.close();
	
						long count = control.getPlayerSize(logon, tourney, statusSet, statusMask);
						output.writeLong(count);
						output.close();		
						break;
					}
					case 13: {
						Logon logon = LogonIO.read(input);
						Tourney tourney = TourneyIO.read(input);
						Account account = AccountIO.read(input);
						input.close();
		
						// get status
						BitGroup status = control.getStatus(logon, tourney, account);
						// The reply is the bare BitGroup, with no success flag before it.
						output.writeBitGroup(status);
						output.close();		
						break;
					}
					case 14: {
						Logon logon = LogonIO.read(input);
						Game game = GameIO.read(input);
						input.close();
	
						// The Game is read in full here; unlike tourneys, it is not stripped on
						// the client before sending.
						Tourney tourney = control.getTourney(logon, game);
						TourneyIO.write(output, tourney);
						output.close();	
						break;
					}
					case 15: {
						Logon logon = LogonIO.read(input);
						Tourney tourney = TourneyIO.read(input);
						Account account = AccountIO.read(input);
						input.close();
	
						// Same account-scoped game list that the client requests with id 31.
						GameList list = control.getGameList(logon, tourney, account);
						GameListIO.write(output, list);
						output.close();
						break;
					}
					case 16: {
						Logon logon = LogonIO.read(input);
						Tourney tourney = TourneyIO.read(input);
						long start = input.readLong();
						long limit = input.readLong();
						input.close();
	
						GameList list = control.getGameList(logon, tourney, start, limit);
						GameListIO.write(output, list);
						output.close();
						break;
					}
					case 17: {
						Logon logon = LogonIO.read(input);
						Tourney tourney = TourneyIO.read(input);
						input.close();
	
						// The last tourney case; a new operation needs a case here and a matching
						// client id above 33.
						long count = control.getGameSize(logon, tourney);
						output.writeLong(count);
						output.close();
						break;
					}
					default:
						// An unknown id throws an unchecked exception that the IOException catch
						// does not take; the finally block still closes both streams.
						throw new RuntimeException("Method not implemented: " + method);
				}			
			}
		} 
		catch (IOException e) {
			// never fail, just log...
			logger.log(Level.WARNING, "Processing problem.", e);
		}
		finally {
			// Closes both streams on every path, including streams that a case has already closed.
			IOUtil.closeResources(input, output);
		}
    }

}
