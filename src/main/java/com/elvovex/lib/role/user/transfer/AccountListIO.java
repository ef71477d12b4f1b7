/*
 * Writes an account list as an int count followed by each entry through AccountIO, and reads it
 * back the same way. Null entries survive the round trip because AccountIO flags each one.
 */
package com.elvovex.lib.role.user.transfer;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * Writes and reads an account list: its size, then each account.
 */
public final class AccountListIO {

	private AccountListIO() {
		// static only
	}

	public static void write(Output output, AccountList list) throws IOException {
		output.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			AccountIO.write(output, list.get(i));
		}
	}

	public static AccountList read(Input input) throws IOException {
		AccountList list = new AccountList();
		// A count of 0 gives an empty list.
		int size = input.readInt();
		for (int i = 0; i < size; i++) {
			list.add(AccountIO.read(input));
		}
		return list;
	}

}
