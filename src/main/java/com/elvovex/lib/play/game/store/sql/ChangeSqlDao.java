/*
 * Stores game changes in one SQL table, one row per game id and item index, with each change
 * turned into a blob payload by the supplied ChangeCoder. Each operation opens its own connection
 * through DatabaseManager, runs its statements and hands them to DatabaseManager.closeResources in
 * a finally block. Writes encode before binding, and reads copy the blob to bytes and decode them,
 * so a null change travels as a NULL payload both ways. Every failure reaches the caller as an
 * IOException whose cause is the original exception.
 */
package com.elvovex.lib.play.game.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.io.impl.ByteArrayInput;
import com.elvovex.lib.base.io.impl.ByteArrayOutput;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.store.ChangeCoder;
import com.elvovex.lib.play.game.store.ChangeDao;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.serial.SerialBlob;

public class ChangeSqlDao implements ChangeDao {

	private String database;
	private ChangeCoder coder;
	/**
	 * Table named in every statement, t_change unless the three-argument constructor gives
	 * another; it is pasted into the SQL text because JDBC parameters bind values, not table
	 * names.
	 */
	private String table;

	public ChangeSqlDao(String database, ChangeCoder coder) {
		this(database, coder, "t_change");
	}
	
	public ChangeSqlDao(String database, ChangeCoder coder, String table) {
		this.database = database;
		this.coder = coder;
		this.table = table;
	}

	/**
	 * Creates the table from change.xml, found under a path built from the runtime class's
	 * package, for example com/elvovex/lib/play/game/store/sql/change.xml.
	 */
	@Override
	public void setup() throws IOException {
		try {
			String config = this.getClass().getPackage().getName().replace('.', '/') + "/change.xml";
			DatabaseManager.createTable(database, config, table);
		} catch (SQLException e) {
			throw (IOException) new IOException().initCause(e);
		}		
	}

	public String table() {
		return table;
	}

	
	/**
	 * A null change skips the coder and yields null, which put binds as a NULL payload; otherwise
	 * the coder writes into an in-memory buffer whose bytes are returned.
	 */
	private byte[] encode(Object data) throws IOException {
		byte[] bytes = null;
		if (data != null) {
			ByteArrayOutput out = new ByteArrayOutput();
			coder.encodeChange(out, data);
			bytes = out.toByteArray();
		}
		return bytes;
	}

	private Object decode(byte[] data) throws IOException {
		Object object = null;
		if (data != null) {
			object = coder.decodeChange(new ByteArrayInput(data));
		}
		return object;
	}
	
	/**
	 * Returns the decoded change for this game and index, or null when no row matches; if several
	 * rows match, only the first one returned is read.
	 */
	@Override
	public Object get(Game game, long index) throws IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DatabaseManager.getConnection(database, false);
			stmt = conn.prepareStatement("SELECT * FROM " + table() + " WHERE game = ? AND item_index = ?");
			stmt.setLong(1, game.getId());
			stmt.setLong(2, index);
			rs = stmt.executeQuery();
			
			// any match?
			if (rs.next()) {
				Blob payload = rs.getBlob("payload");
				byte[] bytes = null;
				// Blob positions start at 1; a NULL or empty payload leaves bytes null, so decode
				// returns null and the caller cannot tell it from a missing row.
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
	 * Looks the row up first, then updates its payload if it exists or inserts a new row
	 * otherwise, so a repeated call replaces the stored change.
	 */
	@Override
	public void put(Game game, long index, Object change) throws IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DatabaseManager.getConnection(database, true);

			// update or insert?
			stmt = conn.prepareStatement("SELECT * FROM " + table() + " WHERE game = ? AND item_index = ?");
			stmt.setLong(1, game.getId());
			stmt.setLong(2, index);
			rs = stmt.executeQuery();
			
			// any match?
			if (rs.next()) {
				// update:
				stmt = conn.prepareStatement("UPDATE " + table() + " SET payload = ? WHERE game = ? AND item_index = ?");
				byte[] bytes = encode(change);
				Blob payload = (bytes != null ? new SerialBlob(bytes) : null);
				stmt.setBlob(1, payload);
				stmt.setLong(2, game.getId());
				stmt.setLong(3, index);
				stmt.executeUpdate();					
			} else {
				// insert:
				stmt = conn.prepareStatement("INSERT INTO " + table() + " (game, item_index, payload ) VALUES (?, ?, ?)");
				stmt.setLong(1, game.getId());
				stmt.setLong(2, index);
				byte[] bytes = encode(change);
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
	 * Returns changes for the half-open range index up to but not including endIndex, in ascending
	 * order; rows at 3 and 5 with index 2 and endIndex 6 give [change 3, change 5], and endIndex
	 * not above index gives an empty list.
	 */
	@Override
	public List<Object> list(Game game, long index, long endIndex) throws IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DatabaseManager.getConnection(database, false);
			List<Object> list = new ArrayList<>();
			stmt = conn.prepareStatement("SELECT * FROM " + table() + " WHERE game = ? AND item_index >= ? AND item_index < ? ORDER BY item_index");
			stmt.setLong(1, game.getId());
			stmt.setLong(2, index);
			stmt.setLong(3, endIndex);
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				Blob payload = rs.getBlob("payload");
				byte[] bytes = null;
				if (payload != null && payload.length() > 0) {
					bytes = payload.getBytes(1, (int) payload.length());
				}
				// Indexes without a row are skipped, so list positions do not line up with item
				// indexes; a NULL or empty payload adds a null element.
				list.add(decode(bytes));
			}
			return list;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, stmt, conn);
		}
	}

	/**
	 * Deletes the row for this exact game and index; matching nothing is not an error.
	 */
	@Override
	public void remove(Game game, long index) throws IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DatabaseManager.getConnection(database, true);
			stmt = conn.prepareStatement("DELETE FROM " + table() + " WHERE game = ? AND item_index = ?");
			stmt.setLong(1, game.getId());
			stmt.setLong(2, index);
			stmt.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, stmt, conn);
		}
	}

	/**
	 * Uses the same half-open bounds as list, so the row at endIndex itself is kept.
	 */
	@Override
	public void remove(Game game, long index, long endIndex) throws IOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = DatabaseManager.getConnection(database, true);
			stmt = conn.prepareStatement("DELETE FROM " + table() + " WHERE game = ? AND item_index >= ? AND item_index < ?");
			stmt.setLong(1, game.getId());
			stmt.setLong(2, index);
			stmt.setLong(3, endIndex);
			stmt.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, stmt, conn);
		}
	}

	/**
	 * Deletes every change of the game, whatever its index.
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
