/*
 * Implements the tourney operations on the client by turning each call into one request over a
 * fresh channel from the IOClient and decoding the reply. Each method opens a channel, writes a
 * one-byte request id (16 to 33), then writes its arguments in a fixed order, closes the output,
 * reads the answer from the same channel's input and closes the channel in finally. Mutating calls
 * expect a boolean success flag, followed on failure by a message that is raised as ModeException;
 * query calls decode their result directly. Tourney arguments first pass through cleanup, so only
 * the slimmed clone is serialized. World values use the game control's coder, and join options use
 * the tourney coder.
 */
package com.elvovex.lib.play.mode.control.impl.tourney.impl;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.disp.picture.transfer.PictureIO;
import com.elvovex.lib.play.game.control.GameControl;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.game.transfer.GameIO;
import com.elvovex.lib.play.game.transfer.GameListIO;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.impl.ModeClientControl;
import com.elvovex.lib.play.mode.control.impl.tourney.TourneyControl;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyCoder;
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

/**
 * The tourney client control.
 */
public class TourneyClientControl extends ModeClientControl implements TourneyControl {

	/**
	 * Source of a new channel for every request; only the channels it opens are closed here, never
	 * the client itself.
	 */
	private IOClient client; 
	/**
	 * Returned by getCoder; joinTourney uses it to encode the option argument.
	 */
	private TourneyCoder coder;
	
	/**
	 * control goes to the superclass; createTourney and getWorld reach a world coder through
	 * getGameControl().
	 */
	public TourneyClientControl(IOClient client, TourneyCoder coder, GameControl control) {
		super(client, control);
		this.client = client;
		this.coder = coder;
	}
	
	@Override
	public TourneyCoder getCoder() {
		return coder;
	}

	/**
	 * Sends request id 16, which the handler maps to its case 0. Fields are written in exactly the
	 * order the handler reads them, so adding or reordering a parameter means changing both sides
	 * together; nothing is returned beyond the success flag.
	 */
	@Override
	public void createTourney(Logon logon, String name, String password, Account host, Object world, 
			Picture icon, Picture image, String description, String website, String parameter, DateTime start) 
			throws ModeException, IOException {
		// Declared outside the try so finally can close it; it is still null if client.open()
		// throws.
		IOChannel channel = null;
		try {
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 16);
			LogonIO.write(output, logon);
			output.writeString(name);
			output.writeString(password);
			AccountIO.write(output, host);
			// The world is an opaque Object written by the game control's coder; the handler
			// decodes it with the coder of its own control's game control, so both must agree on
			// the format.
			getGameControl().getCoder().encodeWorld(output, world);
			PictureIO.write(output, icon);
			PictureIO.write(output, image);
			output.writeString(description);
			output.writeString(website);
			output.writeString(parameter);
			output.writeDateTime(start);
			// The output is closed before any reply is read, marking the request as complete; the
			// handler likewise reads everything and closes its input before it answers.
			output.close();

			// read response
			Input input = channel.getInput();
			// Reply layout for mutating calls: true alone on success, or false followed by the
			// error message.
			if (!input.readBool()) {
				throw new ModeException(input.readString());
			}
		} finally {
			// Runs on success, on ModeException and on IOException alike, so each channel serves
			// exactly one request.
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 17 (handler case 1). The tourney is stripped by cleanup before it is written, so
	 * its picture and text fields are not sent.
	 */
	@Override
	public void deleteTourney(Logon logon, Tourney tourney) throws ModeException, IOException {
		IOChannel channel = null;
		try {
			// clean-up
			tourney = cleanup(tourney);
			
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 17);
			LogonIO.write(output, logon);
			TourneyIO.write(output, tourney);
			output.close();

			// read response
			Input input = channel.getInput();
			if (!input.readBool()) {
				throw new ModeException(input.readString());
			}
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 18 (handler case 2). The option is written by this class's coder and read by the
	 * handler through control.getCoder(), so both coders must use the same encoding; the password
	 * and account are written between the tourney and the option.
	 */
	@Override
	public void joinTourney(Logon logon, Tourney tourney, String password, Account account, Object option) throws ModeException, IOException {
		IOChannel channel = null;
		try {
			// clean-up
			tourney = cleanup(tourney);
			
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 18);
			LogonIO.write(output, logon);
			TourneyIO.write(output, tourney);
			output.writeString(password);
			AccountIO.write(output, account);
			coder.encodeOption(output, option);
			output.close();

			// read response
			Input input = channel.getInput();
			if (!input.readBool()) {
				throw new ModeException(input.readString());
			}
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 19 (handler case 3); it gets the same true/false reply as the other mutating
	 * calls.
	 */
	@Override
	public void disjoinTourney(Logon logon, Tourney tourney, Account account) throws ModeException, IOException {
		IOChannel channel = null;
		try {
			// clean-up
			tourney = cleanup(tourney);
			
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 19);
			LogonIO.write(output, logon);
			TourneyIO.write(output, tourney);
			AccountIO.write(output, account);
			output.close();

			// read response
			Input input = channel.getInput();
			if (!input.readBool()) {
				throw new ModeException(input.readString());
			}
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 20 (handler case 4). No success flag precedes the reply; the stream holds only
	 * the encoded world, decoded with the game control's coder, so this call never raises
	 * ModeException.
	 */
	@Override
	public Object getWorld(Logon logon, Tourney tourney) throws IOException {
		IOChannel channel = null;
		try {
			// clean-up
			tourney = cleanup(tourney);
			
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 20);
			LogonIO.write(output, logon);
			TourneyIO.write(output, tourney);
			output.close();

			// read response
			Input input = channel.getInput();
			return getGameControl().getCoder().decodeWorld(input);
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 21 (handler case 5) looks a tourney up by name; the reply is a single TourneyIO
	 * record.
	 */
	@Override
	public Tourney getTourney(Logon logon, String name) throws IOException {
		IOChannel channel = null;
		try {
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 21);
			LogonIO.write(output, logon);
			output.writeString(name);
			output.close();

			// read response
			Input input = channel.getInput();
			return TourneyIO.read(input);
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 22 (handler case 6) gives the same reply as the name lookup, keyed by a long id
	 * instead.
	 */
	@Override
	public Tourney getTourney(Logon logon, long id) throws IOException {
		IOChannel channel = null;
		try {
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 22);
			LogonIO.write(output, logon);
			output.writeLong(id);
			output.close();

			// read response
			Input input = channel.getInput();
			return TourneyIO.read(input);
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 23 (handler case 7). statusSet and statusMask go out as two BitGroups, then start
	 * and limit as longs for paging; how they select tourneys is up to the server-side control.
	 */
	@Override
	public TourneyList getTourneyList(Logon logon, Account account, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		IOChannel channel = null;
		try {
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 23);
			LogonIO.write(output, logon);
			AccountIO.write(output, account);
			output.writeBitGroup(statusSet);
			output.writeBitGroup(statusMask);
			output.writeLong(start);
			output.writeLong(limit);
			output.close();

			// read response
			Input input = channel.getInput();
			return TourneyListIO.read(input);
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 24 (handler case 8) sends the same filter fields as the list call, without start
	 * and limit. The reply is one long count, which a caller can use to plan pages for the list
	 * call.
	 */
	@Override
	public long getTourneySize(Logon logon, Account account, BitGroup statusSet, BitGroup statusMask) throws IOException {
		IOChannel channel = null;
		try {
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 24);
			LogonIO.write(output, logon);
			AccountIO.write(output, account);
			output.writeBitGroup(statusSet);
			output.writeBitGroup(statusMask);
			output.close();

			// read response
			Input input = channel.getInput();
			return input.readLong();
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 25 (handler case 9) is the filter-object variant of the tourney list, paged by
	 * start and limit.
	 */
	@Override
	public TourneyList getTourneyList(Logon logon, TourneyFilter filter, long start, long limit) throws IOException {
		IOChannel channel = null;
		try {
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 25);
			LogonIO.write(output, logon);
			TourneyFilterIO.write(output, filter);
			output.writeLong(start);
			output.writeLong(limit);
			output.close();

			// read response
			Input input = channel.getInput();
			return TourneyListIO.read(input);
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 26 (handler case 10) returns the count for the same filter as a single long.
	 */
	@Override
	public long getTourneySize(Logon logon, TourneyFilter filter) throws IOException {
		IOChannel channel = null;
		try {
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 26);
			LogonIO.write(output, logon);
			TourneyFilterIO.write(output, filter);
			output.close();

			// read response
			Input input = channel.getInput();
			return input.readLong();
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 27 (handler case 11) returns the players of a tourney as an AccountList, filtered
	 * by status bits and paged by start and limit.
	 */
	@Override
	public AccountList getPlayerList(Logon logon, Tourney tourney, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		IOChannel channel = null;
		try {
			// clean-up
			tourney = cleanup(tourney);
			
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 27);
			LogonIO.write(output, logon);
			TourneyIO.write(output, tourney);
			output.writeBitGroup(statusSet);
			output.writeBitGroup(statusMask);
			output.writeLong(start);
			output.writeLong(limit);
			output.close();

			// read response
			Input input = channel.getInput();
			return AccountListIO.read(input);
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 28 (handler case 12) returns the player count for the same tourney and status
	 * bits.
	 */
	@Override
	public long getPlayerSize(Logon logon, Tourney tourney, BitGroup statusSet, BitGroup statusMask) throws IOException {
		IOChannel channel = null;
		try {
			// clean-up
			tourney = cleanup(tourney);
			
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 28);
			LogonIO.write(output, logon);
			TourneyIO.write(output, tourney);
			output.writeBitGroup(statusSet);
			output.writeBitGroup(statusMask);
			output.close();

			// read response
			Input input = channel.getInput();
			return input.readLong();
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 29 (handler case 13) returns the status bits of one account in one tourney, read
	 * back as a single BitGroup.
	 */
	@Override
	public BitGroup getStatus(Logon logon, Tourney tourney, Account account) throws IOException {
		IOChannel channel = null;
		try {
			// clean-up
			tourney = cleanup(tourney);
			
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 29);
			LogonIO.write(output, logon);
			TourneyIO.write(output, tourney);
			AccountIO.write(output, account);
			output.close();

			// read response
			Input input = channel.getInput();
			BitGroup status = input.readBitGroup();
			return status;
		} finally {
			IOUtil.closeResource(channel);
		}
	}
	
	/**
	 * Request id 30 (handler case 14) finds the tourney for a game; the Game is written as given,
	 * and no cleanup applies to it.
	 */
	@Override
	public Tourney getTourney(Logon logon, Game game) throws IOException {
		IOChannel channel = null;
		try {
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 30);
			LogonIO.write(output, logon);
			GameIO.write(output, game);
			output.close();

			// read response
			Input input = channel.getInput();
			return TourneyIO.read(input);
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 31 (handler case 15) returns the games of one account within a tourney, with no
	 * paging.
	 */
	@Override
	public GameList getGameList(Logon logon, Tourney tourney, Account account) throws IOException {
		IOChannel channel = null;
		try {
			// clean-up
			tourney = cleanup(tourney);
			
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 31);
			LogonIO.write(output, logon);
			TourneyIO.write(output, tourney);
			AccountIO.write(output, account);
			output.close();

			// read response
			Input input = channel.getInput();
			return GameListIO.read(input);
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 32 (handler case 16) returns the games of a tourney, paged by start and limit.
	 */
	@Override
	public GameList getGameList(Logon logon, Tourney tourney, long start, long limit) throws IOException {
		IOChannel channel = null;
		try {
			// clean-up
			tourney = cleanup(tourney);
			
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 32);
			LogonIO.write(output, logon);
			TourneyIO.write(output, tourney);
			output.writeLong(start);
			output.writeLong(limit);
			output.close();

			// read response
			Input input = channel.getInput();
			return GameListIO.read(input);
		} finally {
			IOUtil.closeResource(channel);
		}
	}

	/**
	 * Request id 33 (handler case 17) is the highest id that the handler's switch accepts; any new
	 * call needs a new id and a matching case.
	 */
	@Override
	public long getGameSize(Logon logon, Tourney tourney) throws IOException {
		IOChannel channel = null;
		try {
			// clean-up
			tourney = cleanup(tourney);
			
			// send request
			channel = client.open();
			Output output = channel.getOutput();
			output.writeByte((byte) 33);
			LogonIO.write(output, logon);
			TourneyIO.write(output, tourney);
			output.close();

			// read response
			Input input = channel.getInput();
			return input.readLong();
		} finally {
			IOUtil.closeResource(channel);
		}
	}
	
	/**
	 * Returns a clone with icon, image, description, statement and website set to null, so
	 * requests carry the tourney without those fields. The setters run on what clone() returns,
	 * not on the argument. A null tourney fails here with NullPointerException before any channel
	 * is opened.
	 */
	private Tourney cleanup(Tourney tourney) {
		tourney = tourney.clone();
		tourney.setIcon(null);
		tourney.setImage(null);
		tourney.setDescription(null);
		tourney.setStatement(null);
		tourney.setWebsite(null);
		return tourney;
	}
	
}
