/*
 * Writes an account that may be null as a presence flag, then its id and username, and reads the
 * same layout back.
 */
package com.elvovex.lib.role.user.transfer;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Writes and reads an account (null allowed): id and username.
 */
public final class AccountIO {

	private AccountIO() {
		// static only
	}

	public static void write(Output output, Account account) throws IOException {
		output.writeBool(account != null);
		if (account != null) {
			output.writeLong(account.getId());
			output.writeString(account.getUsername());
		}
	}

	public static Account read(Input input) throws IOException {
		if (input.readBool()) {
			// The id goes into a local first so that it comes off the stream before the username,
			// the same order that write() uses.
			long id = input.readLong();
			return new Account(id, input.readString());
		}
		return null;
	}

}
