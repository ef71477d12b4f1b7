/*
 * Keeps one serialized world object per game as a blob column named payload, keyed by game id. put
 * turns the world into bytes with the supplied WorldCoder and then either updates the existing row
 * or inserts a new one. get reads the blob and decodes it with the same coder, so the coder's
 * encode and decode formats must agree. A null world is stored as a null blob and read back as
 * null. Each method opens its own connection, wraps any exception in an IOException and closes
 * resources in finally.
 */
package com.elvovex.lib.play.game.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.io.impl.ByteArrayInput;
import com.elvovex.lib.base.io.impl.ByteArrayOutput;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.store.WorldCoder;
import com.elvovex.lib.play.game.store.WorldDao;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

/**
 * A SQL implementation of the WorldDao using a SQL data source.
 * 
 */
public class WorldSqlDao implements WorldDao {

	/**
	 * Database name handed to DatabaseManager for every connection.
	 */
	private String database;
	/**
	 * Converts between world objects and bytes in both directions; it is not called when the world
	 * or payload is null.
	 */
	private WorldCoder coder;
	/**
	 * Table name concatenated into each SQL string; defaults to t_world.
	 */
	private String table;

	public WorldSqlDao(String database, WorldCoder coder) {
		this(database, coder, "t_world");  // default name
	}
	
	public WorldSqlDao(String database, WorldCoder coder, String table) {
		this.database = database;
		this.coder = coder;
		this.table = table;
	}
	
	@Override
	public void setup() throws IOException {
		try {
			// Creates the table from world.xml, found in the folder path of the runtime class's
			// package.
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/world.xml", table);
		} catch (SQLException exception) {
			throw (IOException)(new IOException()).initCause(exception);
		}
	}

	public String table() {
		return table;
	}
	
	/**
	 * Null stays null, so the payload column can be set to SQL NULL instead of holding encoded
	 * bytes.
	 */
	private byte[] encode(Object world) throws IOException {
		if (world != null) {
			ByteArrayOutput output = new ByteArrayOutput();
			coder.encodeWorld(output, world);
			byte[] bytes = output.toByteArray();
			return bytes;
		} else {
			return null;
		}
	}

	/**
	 * Reverse of encode: null bytes give a null world without calling the coder.
	 */
	private Object decode(byte[] bytes) throws IOException {
		if (bytes != null) {
			Object world = coder.decodeWorld(new ByteArrayInput(bytes));
			return world;
		} else {
			return null;
		}
	}
	
	@Override
	public Object get(Game game) throws IOException {
		// try to obtain the object
		Object object = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE game = ?");
			statement.setLong(1, game.getId());
			result = statement.executeQuery();
			
			// get object if present
			if (result.next()) {
				// Reads the payload of the game's row; the row is looked up by game, not by its
				// own id.
				Blob blob = result.getBlob("payload");
				byte[] bytes = null;
				// A SQL NULL payload and a zero-length blob are both treated as no bytes. Either
				// way, decode returns null instead of passing an empty array to the coder.
				if ((blob != null) && (blob.length() > 0L)) {
					// JDBC blob positions start at 1, so this copies from the first byte through
					// the blob's full length.
					bytes = blob.getBytes(1, (int)blob.length());  // reads the whole payload into memory
				}
				
				object = bytes;
				
				// decode world
				return decode(bytes);
			}

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);

		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}

		// Reached only when the game has no row, so the result is null.
		return object;
	}

	@Override
	public void put(Game game, Object world) throws IOException {
		// try to create object    
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;

		try {
			connection = DatabaseManager.getConnection(database, true); 
			
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE game = ?");
			statement.setLong(1, game.getId());
			result = statement.executeQuery();
			// Whether a row already exists decides between UPDATE and INSERT, so a repeated put
			// for a game replaces its payload instead of adding another row.
			boolean exists = result.next();
			
			if (exists) {
				// update
				statement = connection.prepareStatement("UPDATE " + table() + " SET payload = ? WHERE game = ?");
				// encode world
				byte[] bytes = this.encode(world);
				// Null bytes bind SQL NULL; otherwise the array is wrapped in a SerialBlob for
				// setBlob.
				statement.setBlob(1, (bytes != null) ? new SerialBlob(bytes) : null);
				statement.setLong(2, game.getId());
				statement.executeUpdate();
			} 
			else {
				// insert
				statement = connection.prepareStatement("INSERT INTO " + table() + " (game, payload ) VALUES (?, ?)");
				statement.setLong(1, game.getId());
				// encode world
				byte[] bytes = this.encode(world);
				// Same null handling as the update branch, but the payload is the second
				// placeholder here because game comes first in the insert.
				statement.setBlob(2, (bytes != null) ? new SerialBlob(bytes) : null);
				statement.executeUpdate();
			}
			
		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);

		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void remove(Game game) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = DatabaseManager.getConnection(database, true); 
			// Deletes every row of the game, which removes its stored world. Nothing happens if
			// there is none.
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE game = ?");
			statement.setLong(1, game.getId());
			statement.executeUpdate();

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);

		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}
}
