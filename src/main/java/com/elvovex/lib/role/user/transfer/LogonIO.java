/*
 * Writes a logon that may be null as a presence flag, then its account through AccountIO, then its
 * session, and reads them back in that order.
 */
package com.elvovex.lib.role.user.transfer;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * Writes and reads a logon (null allowed): its account and session.
 */
public final class LogonIO {

	private LogonIO() {
		// static only
	}

	public static void write(Output output, Logon logon) throws IOException {
		output.writeBool(logon != null);
		if (logon != null) {
			AccountIO.write(output, logon.getAccount());
			output.writeString(logon.getSession());
		}
	}

	public static Logon read(Input input) throws IOException {
		if (input.readBool()) {
			// Java evaluates arguments from left to right, so the account is read before the
			// session string.
			return new Logon(AccountIO.read(input), input.readString());
		}
		return null;
	}

}
