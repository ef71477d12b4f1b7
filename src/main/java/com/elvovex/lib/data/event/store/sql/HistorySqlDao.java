/*
 * Persists history entries (account id, timestamp, event text) in an SQL table and reads them
 * back. Each method takes its own connection from DatabaseManager, runs one prepared statement and
 * closes its resources in finally, wrapping any exception in an IOException. Writes store a
 * missing account as 0 and cut event text to 255 characters. Reads turn 0 back into a null account
 * and otherwise build an Account that holds only the id. setup creates the table from the
 * history.xml schema in this class's package.
 */
package com.elvovex.lib.data.event.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.data.event.model.History;
import com.elvovex.lib.data.event.model.HistoryList;
import com.elvovex.lib.data.event.store.HistoryDao;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class HistorySqlDao implements HistoryDao {
	
	private String database;
	private String table;
	
	public HistorySqlDao(String database) {
		// Defaults the table name to t_history.
		this(database, "t_history");
	}
	
	public HistorySqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	public void setup() throws IOException {
		try {
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/history.xml", table);
		} catch (SQLException e) {
			throw (IOException)new IOException().initCause(e);
		}
	}
	
	public String table() {
		return table;
	}
	
	@Override
	public void create(History object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			
			// insert
			if (object.getId() > 0) {
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, account, date_time, event ) VALUES (?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				// A null account is stored as 0, the value get and list read back as no account.
				// The date-time and event are not null-checked, so a null there throws and
				// surfaces as an IOException.
				statement.setLong(2, object.getAccount() != null ? object.getAccount().getId() : 0);
				statement.setTimestamp(3, new Timestamp(object.getDateTime().getTimestamp()));
				// Events longer than 255 characters are cut, so a 300-character event keeps only
				// its first 255.
				statement.setString(4, object.getEvent().length() > 255 ? object.getEvent().substring(0, 255) : object.getEvent());
				statement.executeUpdate();
			} else {
				statement = connection.prepareStatement("INSERT INTO " + table() + " (account, date_time, event ) VALUES (?, ?, ?)", PreparedStatement.RETURN_GENERATED_KEYS);
				statement.setLong(1, object.getAccount() != null ? object.getAccount().getId() : 0);
				statement.setTimestamp(2, new Timestamp(object.getDateTime().getTimestamp()));
				statement.setString(3, object.getEvent().length() > 255 ? object.getEvent().substring(0, 255) : object.getEvent());
				statement.executeUpdate();
				
				// fetch key
				result = statement.getGeneratedKeys();
				// Exactly one row was inserted, so a single generated key is expected in column 1.
				result.next();
				object.setId(result.getLong(1));
			}
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void update(History object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			
			// update
			statement = connection.prepareStatement("UPDATE " + table() + " SET account = ?, date_time = ?, event = ? WHERE id = ?");
			// Applies the same 0-for-null and 255-character rules as create, so updated rows read
			// back the same way. An unknown id updates nothing.
			statement.setLong(1, (object.getAccount() == null ? 0 : object.getAccount().getId()));
			statement.setTimestamp(2, new Timestamp(object.getDateTime().getTimestamp()));
			statement.setString(3, object.getEvent().length() > 255 ? object.getEvent().substring(0, 255) : object.getEvent());
			statement.setLong(4, object.getId());
			statement.executeUpdate();
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}
	
	@Override
	public void remove(History object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			
			// delete
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			// Only the id of the passed object is used.
			statement.setLong(1, object.getId());
			statement.executeUpdate();
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}
	
	@Override
	public History get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// query
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			// Returns null when no row has the id.
			if (!result.next()) return null;
			
			// prepare object
			History object = new History();
			object.setId(id);
			// An account of 0 becomes null. Otherwise only the id is known, so the Account is
			// built with null as its second argument.
			object.setAccount(result.getLong("account") != 0 ? new Account(result.getLong("account"), null) : null);
			// A NULL date_time column would make getTimestamp return null and throw here.
			object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
			object.setEvent(result.getString("event"));
			return object;
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public HistoryList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;

		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// query
			HistoryList list = new HistoryList();
			// Pages in ascending id order, and start is the number of rows skipped.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			// Caps limit at Integer.MAX_VALUE, so Long.MAX_VALUE binds as 2147483647. Smaller
			// values pass through unchanged.
			statement.setLong(1, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			while (result.next()) {
				History object = new History();
				object.setId(result.getLong("id"));
				object.setAccount(result.getLong("account") != 0 ? new Account(result.getLong("account"), null) : null);
				object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				object.setEvent(result.getString("event"));
				list.add(object);
			}

			// return
			return list;
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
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
			
			// count
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			// A count query yields exactly one row, so next() is called without checking its
			// result.
			result.next();
			return result.getLong("size");
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
}
