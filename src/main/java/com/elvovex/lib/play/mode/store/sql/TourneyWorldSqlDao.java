/*
 * Persists one coded world per tourney as a blob in the payload column of a configurable table,
 * keyed by the tourney id. Worlds pass through the WorldCoder in both directions: put encodes to
 * bytes and then inserts or updates the row, get reads the blob back and decodes it, and remove
 * deletes the row. The queries assume the table exists, which setup creates from an XML resource
 * kept beside this class. A null world is written as a null payload and reads back as null, the
 * same result get gives for a tourney with no row.
 */
package com.elvovex.lib.play.mode.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.io.impl.ByteArrayInput;
import com.elvovex.lib.base.io.impl.ByteArrayOutput;
import com.elvovex.lib.play.game.store.WorldCoder;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.store.TourneyWorldDao;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

/**
 * Stores the coded tourney worlds in a database table.
 */
public class TourneyWorldSqlDao implements TourneyWorldDao {

	private String database;
	private WorldCoder coder;

	/**
	 * Concatenated into every SQL string rather than bound as a parameter, so it must be a valid
	 * table name.
	 */
	private String table;
	
	public TourneyWorldSqlDao(String database, WorldCoder coder) {
		this(database, coder, "t_tourney_world");
	}
	
	public TourneyWorldSqlDao(String database, WorldCoder coder, String table) {
		this.database = database;
		this.coder = coder;
		this.table = table;		
	}
	
	@Override
	public void setup() throws IOException {
		// The resource path mirrors this class's package, giving
		// com/elvovex/lib/play/mode/store/sql/tourney_world.xml.
		String resource = getClass().getPackage().getName().replace('.', '/') + "/tourney_world.xml";
		try {
			DatabaseManager.createTable(database, resource, table);
		} 
		catch (SQLException e) {
			// The interface declares only IOException, so the SQLException is kept as the cause
			// instead of being lost.
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		}
	}
	
	public String table() {
		return table;
	}
	
	/**
	 * Returns null for a null world, so no coder call is made for it.
	 */
	private byte[] encode(Object object) throws IOException {
		byte[] bytes = null;
		if (object != null) {		
			ByteArrayOutput output = new ByteArrayOutput();
			coder.encodeWorld(output, object);
			bytes = output.toByteArray();
		}
		return bytes;
	}
	
	/**
	 * Null bytes give a null world without calling the coder.
	 */
	private Object decode(byte[] bytes) throws IOException {
		Object object = null;
		if (bytes != null) {		
			object = coder.decodeWorld(new ByteArrayInput(bytes));
		}
		return object;
	}

	@Override
	public Object get(Tourney tourney) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		byte[] bytes = null;
		Object world = null;
		try {			
			// connect
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE tourney = ?");
			statement.setLong(1, tourney.getId());
			result = statement.executeQuery();
			if (result.next()) {
				Blob blob = result.getBlob("payload");
				// A null or zero-length blob leaves bytes null, so decode returns null. Blob
				// positions start at 1, so reading from 1 for the full length takes the whole
				// payload.
				if ((blob != null) && (blob.length() > 0)) {
					bytes = blob.getBytes(1, (int) blob.length());
					world = bytes;
				}
				return decode(bytes);
			}
			// Reached only when no row exists for the tourney, and world is still null here.
			return world;
		}
		catch (Exception e) {
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		}
		finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	

	@Override
	public void put(Tourney tourney, Object world) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		Blob blob = null;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, true);
			// The lookup decides between UPDATE and INSERT, so each tourney keeps a single row.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE tourney = ?");
			statement.setLong(1, tourney.getId());
			result = statement.executeQuery();

			// insert or update:
			if (result.next()) {
				// update
				statement = connection.prepareStatement("UPDATE " + table() + " SET payload = ? WHERE tourney = ?");
				byte[] bytes = encode(world);
				// blob is never assigned, so a null world sets the payload to SQL null.
				statement.setBlob(1, bytes != null ?
						new SerialBlob(bytes) : blob);
				statement.setLong(2, tourney.getId());				
				statement.executeUpdate();
			}
			else {
				// insert
				statement = connection.prepareStatement("INSERT INTO " + table() + " (tourney, payload ) VALUES (?, ?)");
				statement.setLong(1, tourney.getId());
				byte[] bytes = encode(world);
				statement.setBlob(2, bytes != null ?
						new SerialBlob(bytes) : blob);				
				statement.executeUpdate();
			}			
		}
		catch (Exception e) {
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		}
		finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}


	@Override
	public void remove(Tourney tourney) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {			
			// connect
			connection = DatabaseManager.getConnection(database, true);
			// Deleting a tourney with no row matches nothing and does not raise an error.
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE tourney = ?");
			statement.setLong(1, tourney.getId());
			statement.executeUpdate();
		}
		catch (Exception e) {
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		}
		finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}
	

}
