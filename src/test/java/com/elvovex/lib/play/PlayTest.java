/*
 * Shared helpers for the play tests: registering an in-memory H2 database once per name, a coder
 * that reads and writes every value as a string, an IOClient that answers requests by calling a
 * handler directly, and fixed user services. The only state is the two constant accounts and the
 * handlers registered in DatabaseManager.
 */
package com.elvovex.lib.play;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.db.proxool.ProxoolDatabaseHandler;
import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.io.impl.ByteArrayInput;
import com.elvovex.lib.base.io.impl.ByteArrayOutput;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.play.game.store.ChangeCoder;
import com.elvovex.lib.play.game.store.EntryCoder;
import com.elvovex.lib.play.game.store.WorldCoder;
import com.elvovex.lib.play.game.model.turn.TurnCoder;
import com.elvovex.lib.play.mode.control.impl.ModeHandlerControl;
import com.elvovex.lib.role.user.control.UserAdapter;
import com.elvovex.lib.role.user.control.UserValidator;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.ContactList;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.model.Security;
import com.elvovex.lib.role.user.model.SettingList;
import com.elvovex.lib.base.type.BitGroup;

import java.io.IOException;

/** What the play tests share: an H2 database, a text coder, an in-memory client and users. */
public final class PlayTest {

	/**
	 * users().getAccount maps ids 1 and 2 to these two objects.
	 */
	public static final Account ANN = new Account(1, "ann");
	public static final Account BOB = new Account(2, "bob");

	private PlayTest() {
	}

	/** Registers an in-memory H2 database under the name. */
	public static String database(String name) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so data lasts as long as the JVM.
		String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
		// Registering only once lets several tests use the same name without replacing the
		// handler.
		if (DatabaseManager.getHandler(name) == null) {
			DatabaseManager.putHandler(name, new ProxoolDatabaseHandler(name, "org.h2.Driver", url, url, "sa", ""));
		}
		// Returns the name so callers can pass it straight to the stores.
		return name;
	}

	/** Worlds, options, changes, entries and commands are texts. */
	public static class TextCoder implements TurnCoder, WorldCoder, EntryCoder, ChangeCoder {
		/**
		 * Every value is cast to String on encode, so any other type fails with a
		 * ClassCastException.
		 */
		public Object decodeWorld(Input source) throws IOException { return source.readString(); }
		public void encodeWorld(Output destination, Object world) throws IOException { destination.writeString((String)world); }
		public Object decodeOption(Input source) throws IOException { return source.readString(); }
		public void encodeOption(Output destination, Object option) throws IOException { destination.writeString((String)option); }
		public Object decodeChange(Input source) throws IOException { return source.readString(); }
		public void encodeChange(Output destination, Object change) throws IOException { destination.writeString((String)change); }
		public Object decodeEntry(Input source) throws IOException { return source.readString(); }
		public void encodeEntry(Output destination, Object entry) throws IOException { destination.writeString((String)entry); }
		public Object decodeCommand(Input source) throws IOException { return source.readString(); }
		public void encodeCommand(Output destination, Object command) throws IOException { destination.writeString((String)command); }
	}

	/** A client whose channels hand each request to the handler in memory. */
	public static IOClient client(final ModeHandlerControl handler) {
		return new IOClient() {
			public IOChannel open() {
				// Each opened channel gets its own request buffer.
				final ByteArrayOutput request = new ByteArrayOutput();
				return new IOChannel() {
					public Output getOutput() {
						return request;
					}
					public Input getInput() throws IOException {
						ByteArrayOutput reply = new ByteArrayOutput();
						// Each call to getInput runs the handler synchronously on everything
						// written so far.
						handler.handle(new ByteArrayInput(request.toByteArray()), reply);
						return new ByteArrayInput(reply.toByteArray());
					}
					public void close() {
					}
				};
			}
		};
	}

	/** A logon is valid with the session "ok". */
	public static UserValidator validator() {
		return new UserValidator() {
			public boolean valid(Logon logon) {
				// Only the session counts; the account is not looked at.
				return "ok".equals(logon.getSession());
			}
			public boolean valid(Logon logon, BitGroup restrictions) {
				// Restrictions are ignored.
				return valid(logon);
			}
		};
	}

	/** Knows ann and bob; bob is an admin. */
	public static UserAdapter users() {
		return new UserAdapter() {
			public Account getAccount(long id) {
				// Any id other than 1 or 2 gives null.
				return id == 1 ? ANN : id == 2 ? BOB : null;
			}
			public AccountList getAccountList(LongList ids) {
				AccountList list = new AccountList();
				for (int i = 0; i < ids.size(); i++) {
					// Unknown ids are skipped, while the order and any duplicates of the given ids
					// are kept.
					if (getAccount(ids.get(i)) != null) list.add(getAccount(ids.get(i)));
				}
				return list;
			}
			public ContactList getContactList(AccountList accounts) {
				// The contact and setting lists are null here.
				return null;
			}
			public SettingList getSettingList(AccountList accounts) {
				return null;
			}
			public Security getSecurity(Account account) {
				Security security = new Security();
				// Makes a new Security on every call, with bit 1 for BOB (by equals) and 0 for
				// every other account. No other field is set.
				security.setPermissions(new BitGroup(account.equals(BOB) ? 1 : 0));
				return security;
			}
		};
	}
}
