/*
 * Stores Payload objects, each an id with optional bytes, as rows of a SQL table with id and
 * payload columns. Each operation gets its own connection from DatabaseManager by database name
 * and runs one prepared statement. The table name is written into the SQL text. Result set,
 * statement and connection are closed in finally, and any exception becomes the cause of a
 * message-less IOException. setup creates the table from a schema resource, and the write methods
 * request connections with true while reads pass false.
 */
package com.elvovex.lib.data.payload.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.data.payload.model.Payload;
import com.elvovex.lib.data.payload.model.PayloadList;
import com.elvovex.lib.data.payload.store.PayloadDao;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.serial.SerialBlob;

public class PayloadSqlDao implements PayloadDao {

	/**
	 * Database name handed to DatabaseManager on every call; table is concatenated into SQL text
	 * rather than bound, so it must be a valid table identifier.
	 */
	private String database;
	private String table;
	
	/** Create a new Virtual DAO. Database must be already setup externally. We assume it's a "t_payload" table.
	 */
	public PayloadSqlDao(String database) {
		// must be setup externally
		this(database, "t_payload");
	}
	
	/** Create a new Virtual DAO. Database must be already setup externally. User provided table.
	 */
	public PayloadSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	@Override
	public void setup() throws IOException {
		try {
			// The schema resource path comes from this class's package, giving
			// "com/elvovex/lib/data/payload/store/sql/payload.xml".
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/payload.xml", table);
		} catch (SQLException e) {
			throw (IOException)new IOException().initCause(e);
		}
	}
	
	/** Return the table name. 
	 */
	public String table() {
		return table;
	}
	
	@Override
	public void create(Payload object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		SerialBlob blob = null;
		try {
			connection = DatabaseManager.getConnection(database, true);

			// create new
			if (object.getId() > 0) {
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, payload ) VALUES (?, ?)");
				statement.setLong(1, object.getId());
				// blob is never assigned, so null bytes store a NULL payload.
				statement.setBlob(2, (object.getBytes() != null ? new SerialBlob(object.getBytes()) : blob));
				statement.executeUpdate();

			} else {
				// create new
				statement = connection.prepareStatement("INSERT INTO " + table() + " (payload ) VALUES (?)", Statement.RETURN_GENERATED_KEYS);
				statement.setBlob(1, (object.getBytes() != null ? new SerialBlob(object.getBytes()) : blob));
				statement.executeUpdate();
				
				// new id?
				result = statement.getGeneratedKeys();
				result.next();
				object.setId(result.getLong(1));
			}

		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			// all on a safe side... try close everything
			DatabaseManager.closeResources(result, statement, connection);			
		}
	}

	@Override
	public void update(Payload object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			
			// update
			statement = connection.prepareStatement("UPDATE " + table() + " SET payload = ? WHERE id = ?");
			// Null bytes set the column to NULL rather than keeping the old payload.
			statement.setBlob(1, (object.getBytes() == null ? null : new SerialBlob(object.getBytes())));
			statement.setLong(2, object.getId());
			// The affected-row count is ignored, so an id with no row changes nothing and raises
			// no error.
			statement.executeUpdate();

		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			// all on a safe side... try close everything
			DatabaseManager.closeResources(result, statement, connection);			
		}
	}

	@Override
	public void remove(Payload object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			
			// delete
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			statement.setLong(1, object.getId());
			// Deleting an id that has no row is likewise silent.
			statement.executeUpdate();
						
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			// all on a safe side... try close everything
			DatabaseManager.closeResources(null, statement, connection);			
		}
	}

	@Override
	public Payload get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();

			// check result
			if (result.next()) {
				Payload object = new Payload();
				// The id comes from the argument, not from the row, since the WHERE clause already
				// matched it.
				object.setId(id);
				Blob blob = result.getBlob("payload");
				// Blob positions start at 1. A NULL or zero-length blob both read back as null, so
				// an empty array stored via create returns as null.
				object.setBytes(blob != null && blob.length() > 0 ? blob.getBytes(1l, (int)blob.length()) : null);					
				
				return object;
			}
			// An id with no row yields null rather than an exception.
			return null;
						
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			// all on a safe side... try close everything
			DatabaseManager.closeResources(result, statement, connection);			
		}
	}

	@Override
	public PayloadList list(LongList ids) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			PayloadList list = new PayloadList();
			
			// check ids
			if (ids.size() > 0) {
				// list
				StringBuilder builder = new StringBuilder();
				// One placeholder per id, comma separated; for three ids the clause becomes "IN
				// (?,?,?)".
				builder.append('?');
				for (int i = 1; i < ids.size(); i++) {
					builder.append(',').append('?');
				}
		        statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id IN (" + builder.toString() + ")");
				for (int i = 0; i < ids.size(); i++) {
					// JDBC parameter indexes start at 1, hence i + 1.
					statement.setLong(i + 1, ids.get(i));
				}
		        result = statement.executeQuery();

				// Rows arrive in database order, not in the order of ids; ids with no row add
				// nothing, and duplicated ids still match a row only once.
				while (result.next()) {
					Payload object = new Payload();
					object.setId(result.getLong("id"));
					Blob blob = result.getBlob("payload");
					object.setBytes(blob != null && blob.length() > 0 ? blob.getBytes(1l, (int)blob.length()) : null);					
					list.add(object);
				}
			}
			
			// return list
			return list;
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			// all on a safe side... try close everything
			DatabaseManager.closeResources(result, statement, connection);			
		}
	}

	@Override
	public PayloadList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			PayloadList list = new PayloadList();

			// list
	        statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
	        statement.setLong(1, limit);
	        statement.setLong(2, start);
	        result = statement.executeQuery();

			while (result.next()) {
				Payload object = new Payload();
				object.setId(result.getLong("id"));
				Blob blob = result.getBlob("payload");
				object.setBytes(blob != null && blob.length() > 0 ? blob.getBytes(1l, (int)blob.length()) : null);					
				list.add(object);
			}
			
			// return list
			return list;
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			// all on a safe side... try close everything
			DatabaseManager.closeResources(result, statement, connection);			
		}
	}

	@Override
	public long size() throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);

			// list
	        statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
	        result = statement.executeQuery();
			result.next();
			// count(id) always yields exactly one row, so next() is not checked; an empty table
			// gives 0.
			return result.getLong("size");
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			// all on a safe side... try close everything
			DatabaseManager.closeResources(result, statement, connection);			
		}
	}
	
}
