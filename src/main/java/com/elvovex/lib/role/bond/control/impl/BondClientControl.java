/*
 * Implements BondControl over the network with one short exchange per call: open a channel, write
 * the method code and the arguments, wait for the reply, then close. The arguments go out in a
 * fixed order, logon first, and the server must read them in that same order. A fresh channel is
 * opened for each call, so calls share no stream state.
 */
package com.elvovex.lib.role.bond.control.impl;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.role.bond.control.BondControl;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.AccountListIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;

/**
 * Client side of the bonds: it talks to the server through the given client. Each call writes
 * its method code and its parameters, and reads a success flag followed by the result or the
 * error message. Method codes: 0 friends, 1 blocks, 2 put friend, 3 put block.
 */
public class BondClientControl implements BondControl {

	private IOClient client;

	public BondClientControl(IOClient client) {
		this.client = client;
	}

	public AccountList getFriendList(Logon logon, long start, long limit) throws IOException {
		IOChannel io = null;
		try {
			// Opened inside the try so that the finally block closes it whether the reply succeeds
			// or an exception is thrown.
			io = client.open();
			Output output = IOUtil.request(io, 0);
			LogonIO.write(output, logon);
			// Start goes before limit; swapping them here without the same change on the server
			// would page the wrong range.
			output.writeLong(start);
			output.writeLong(limit);
			return AccountListIO.read(IOUtil.reply(io, output));
		} finally {
			IOUtil.closeResource(io);
		}
	}

	public AccountList getBlockList(Logon logon, long start, long limit) throws IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = IOUtil.request(io, 1);
			LogonIO.write(output, logon);
			output.writeLong(start);
			output.writeLong(limit);
			return AccountListIO.read(IOUtil.reply(io, output));
		} finally {
			IOUtil.closeResource(io);
		}
	}

	public void putFriend(Logon logon, Account account) throws IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = IOUtil.request(io, 2);
			LogonIO.write(output, logon);
			AccountIO.write(output, account);
			// The put calls still wait for the reply even though there is no result to read, so
			// the call returns only after the server has answered.
			IOUtil.reply(io, output);
		} finally {
			IOUtil.closeResource(io);
		}
	}

	public void putBlock(Logon logon, Account account) throws IOException {
		IOChannel io = null;
		try {
			io = client.open();
			Output output = IOUtil.request(io, 3);
			LogonIO.write(output, logon);
			AccountIO.write(output, account);
			IOUtil.reply(io, output);
		} finally {
			IOUtil.closeResource(io);
		}
	}

}
