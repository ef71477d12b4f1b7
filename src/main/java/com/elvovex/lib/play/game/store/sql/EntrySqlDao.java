/*
 * Stores one encoded entry per game and account in an SQL table, turning each entry into a blob
 * payload through the supplied EntryCoder. Each method opens its own connection through
 * DatabaseManager and releases the statement, result set and connection in a finally block. Writes
 * encode before binding and reads copy the blob to bytes and decode them, with a null entry stored
 * and read back as a NULL payload. Any failure is rethrown as an IOException carrying the original
 * exception as its cause.
 */
package com.elvovex.lib.play.game.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.io.impl.ByteArrayInput;
import com.elvovex.lib.base.io.impl.ByteArrayOutput;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.store.EntryCoder;
import com.elvovex.lib.play.game.store.EntryDao;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;

public class EntrySqlDao implements EntryDao {

	private String database;
	private EntryCoder coder;
	/**
	 * Table named in every statement, t_entry by default; it is concatenated into the SQL because
	 * JDBC parameters cannot stand for identifiers.
	 */
	private String table;

	public EntrySqlDao(String database, EntryCoder coder) {
		this(database, coder, "t_entry");
	}
	
	public EntrySqlDao(String database, EntryCoder coder, String table) {
		this.database = database;
		this.coder = coder;
		this.table = table;
	}

	/**
	 * Creates the table from entry.xml, located under a path built from the runtime class's
	 * package.
	 */
	@Override
	public void setup() throws IOException {
		try {
			String config = this.getClass().getPackage().getName().replace('.', '/') + "/entry.xml";
			DatabaseManager.createTable(database, config, table);
		} catch (SQLException e) {
			// initCause returns Throwable, hence the cast back to IOException.
			throw (IOException) new IOException().initCause(e);
		}		
	}

	public String table() {
		return table;
	}

	
	/**
	 * A null entry bypasses the coder and returns null, so put stores a NULL payload.
	 */
	private byte[] encode(Object data) throws IOException {
		byte[] bytes = null;
		if (data != null) {
			ByteArrayOutput out = new ByteArrayOutput();
			coder.encodeEntry(out, data);
			bytes = out.toByteArray();
		}
		return bytes;
	}

	private Object decode(byte[] data) throws IOException {
		Object object = null;
		if (data != null) {
			object = coder.decodeEntry(new ByteArrayInput(data));
		}
		return object;
	}
	
	/**
	 * Returns the decoded entry of this account in this game, or null when no row matches; only
	 * the first matching row is read.
	 */
	@Override
	public Object get(Game game, Account user) throws IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DatabaseManager.getConnection(database, false);
			stmt = conn.prepareStatement("SELECT * FROM " + table() + " WHERE game = ? AND account = ?");
			stmt.setLong(1, game.getId());
			stmt.setLong(2, user.getId());
			rs = stmt.executeQuery();
			
			// any match?
			if (rs.next()) {
				Blob payload = rs.getBlob("payload");
				byte[] bytes = null;
				// Blob positions start at 1; a NULL or empty payload leaves bytes null and decode
				// yields null, the same result as no row.
				if (payload != null && payload.length() > 0) {
					bytes = payload.getBytes(1, (int) payload.length());
				}
				return decode(bytes);
			} else {
				return null;
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, stmt, conn);
		}
	}

	/**
	 * Queries first, then updates the existing row's payload or inserts a new row, so calling
	 * again for the same game and account replaces the stored entry.
	 */
	@Override
	public void put(Game game, Account user, Object entry) throws IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DatabaseManager.getConnection(database, true);

			// update or insert?
			stmt = conn.prepareStatement("SELECT * FROM " + table() + " WHERE game = ? AND account = ?");
			stmt.setLong(1, game.getId());
			stmt.setLong(2, user.getId());
			rs = stmt.executeQuery();
			
			// any match?
			if (rs.next()) {
				// update:
				stmt = conn.prepareStatement("UPDATE " + table() + " SET payload = ? WHERE game = ? AND account = ?");
				byte[] bytes = encode(entry);
				Blob payload = (bytes != null ? new SerialBlob(bytes) : null);
				stmt.setBlob(1, payload);
				stmt.setLong(2, game.getId());
				stmt.setLong(3, user.getId());
				stmt.executeUpdate();					
			} else {
				// insert:
				stmt = conn.prepareStatement("INSERT INTO " + table() + " (game, account, payload ) VALUES (?, ?, ?)");
				stmt.setLong(1, game.getId());
				stmt.setLong(2, user.getId());
				byte[] bytes = encode(entry);
				Blob payload = (bytes != null ? new SerialBlob(bytes) : null);
				stmt.setBlob(3, payload);
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, stmt, conn);
		}
	}

	/**
	 * Reads every row of the game and keeps only those whose account id belongs to one of users;
	 * accounts without a row are absent from the map. With users A (id 7) and B (id 9) and rows
	 * for accounts 7 and 12, the result holds only A, mapped to its decoded entry.
	 */
	@Override
	public Map<Account, Object> list(Game game, AccountList users) throws IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DatabaseManager.getConnection(database, false);
			Map<Account, Object> map = new HashMap<>();
			stmt = conn.prepareStatement("SELECT * FROM " + table() + " WHERE game = ?");
			stmt.setLong(1, game.getId());
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				long id = rs.getLong("account");
				// Linear scan of users for each row, so the cost grows with rows times users;
				// break stops at the first user with a matching id.
				for (int i = 0; i < users.size(); i++) {
					if (users.get(i).getId() == id) {
						Account user = users.get(i);
						Blob payload = rs.getBlob("payload");
						byte[] bytes = null;
						if (payload != null && payload.length() > 0) {
							bytes = payload.getBytes(1, (int) payload.length());
						}
						// Only the first row for an account is kept, so a second
						// row for the same account is ignored.
						if (!map.containsKey(user)) {
							map.put(user, decode(bytes));
						}
						break;
					}
				}
			}
			return map;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, stmt, conn);
		}
	}

	/**
	 * Deletes this account's entry in the game; matching nothing is not an error.
	 */
	@Override
	public void remove(Game game, Account user) throws IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DatabaseManager.getConnection(database, true);
			stmt = conn.prepareStatement("DELETE FROM " + table() + " WHERE game = ? AND account = ?");
			stmt.setLong(1, game.getId());
			stmt.setLong(2, user.getId());
			stmt.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// No result set was opened here, so null is passed in its place.
			DatabaseManager.closeResources(null, stmt, conn);
		}
	}

	/**
	 * Deletes the entries of every account in the game.
	 */
	@Override
	public void remove(Game game) throws IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DatabaseManager.getConnection(database, true);
			stmt = conn.prepareStatement("DELETE FROM " + table() + " WHERE game = ?");
			stmt.setLong(1, game.getId());
			stmt.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, stmt, conn);
		}
	}

}
