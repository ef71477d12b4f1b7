/*
 * Each call opens a fresh channel from the IOClient, writes its request code and arguments, and
 * reads the answer through IOUtil.reply. The channel is closed in finally even when something
 * throws. Reading messages and their count sends no Logon; only appending does, with the Logon
 * written before the ref.
 */
package com.elvovex.lib.comm.wall.control.impl;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.comm.wall.control.WallControl;
import com.elvovex.lib.comm.wall.model.WallMessage;
import com.elvovex.lib.comm.wall.model.WallMessageList;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;

/**
 * Client side of the walls: it talks to the server through the given client. Each call writes
 * its method code and its parameters, and reads a success flag followed by the result or the
 * error message. Method codes: 0 messages, 1 size, 2 append.
 */
public class WallClientControl implements WallControl {

	private IOClient client;

	public WallClientControl(IOClient client) {
		this.client = client;
	}

	public WallMessageList getMessageList(long ref, long start, long limit) throws IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = IOUtil.request(io, 0);
			output.writeLong(ref);
			output.writeLong(start);
			output.writeLong(limit);
			Input input = IOUtil.reply(io, output);
			WallMessageList list = new WallMessageList();
			// A count comes first, then each record as id, account flag, optional account, time
			// and text; a count of 0 gives an empty list.
			for (int i = input.readInt(); i > 0; i--) {
				WallMessage message = new WallMessage();
				message.setId(input.readLong());
				// A false flag means no account follows and gives the null account.
				message.setAccount(input.readBool() ? AccountIO.read(input) : null);
				message.setDateTime(input.readDateTime());
				message.setText(input.readString());
				list.add(message);
			}
			return list;
		} finally {
			IOUtil.closeResource(io);
		}
	}

	public long getMessageSize(long ref) throws IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = IOUtil.request(io, 1);
			output.writeLong(ref);
			// The size is the single long the reply holds.
			return IOUtil.reply(io, output).readLong();
		} finally {
			IOUtil.closeResource(io);
		}
	}

	public void appendMessage(Logon logon, long ref, String text) throws IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = IOUtil.request(io, 2);
			LogonIO.write(output, logon);
			output.writeLong(ref);
			output.writeString(text);
			// Nothing is returned; the reply is still read before the channel is closed.
			IOUtil.reply(io, output);
		} finally {
			IOUtil.closeResource(io);
		}
	}

}
