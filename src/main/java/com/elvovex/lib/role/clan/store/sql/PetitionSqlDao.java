/*
 * Stores clan petitions in one SQL table and maps each Petition to one row keyed by its id. A
 * petition holds a request text and time, an optional response text and time, and an accepted
 * flag. Every method gets a connection from DatabaseManager by the database name and runs a single
 * prepared statement. It then releases the result, statement and connection in its finally block.
 * Any error is rethrown as an IOException that keeps the original as its cause. Write methods pass
 * true to getConnection and read methods pass false. setup creates the table that all other calls
 * use.
 */
package com.elvovex.lib.role.clan.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.role.clan.model.Clan;
import com.elvovex.lib.role.clan.model.Petition;
import com.elvovex.lib.role.clan.model.PetitionList;
import com.elvovex.lib.role.clan.store.PetitionDao;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class PetitionSqlDao implements PetitionDao {
	
	/**
	 * Name handed to DatabaseManager on every call to pick which database the connection comes
	 * from.
	 */
	private String database;
	/**
	 * Table name that every statement concatenates into its SQL text; it is not bound as a
	 * parameter.
	 */
	private String table;
	
	
	public PetitionSqlDao(String database) {
		// Uses "t_petition" as the table name when none is given.
		this(database, "t_petition");
	}
	
	/**
	 * The table name goes into the SQL as written, so it must be an identifier the database
	 * accepts.
	 */
	public PetitionSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	@Override
	public void setup() throws IOException {
		try {
			// The schema file path comes from this package name, with dots turned into slashes,
			// giving "com/elvovex/lib/role/clan/store/sql/petition.xml". Moving the class to
			// another package changes the file that is looked up.
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/petition.xml", this.table);
		} catch (SQLException e) {
			// The SQLException is attached as the cause, so callers that only catch IOException
			// can still reach the database error.
			throw (IOException)new IOException().initCause(e);
		}
	}
	
	/**
	 * Every statement reads the table name through this method rather than the field directly.
	 */
	public String table() {
		return table;
	}
	
	
	@Override
	public void create(Petition object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			// RETURN_GENERATED_KEYS is what lets getGeneratedKeys below return the new row's id.
			statement = connection.prepareStatement("INSERT INTO " + table() + " (clan, account, request_text, request_time, response_text, response_time, accepted ) VALUES (?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			statement.setLong(1, object.getClan().getId());
			statement.setLong(2, object.getAccount().getId());
			statement.setString(3, object.getRequest());
			// The DateTime's getTimestamp value goes into Timestamp's millisecond constructor;
			// reads reverse this with getTime.
			statement.setTimestamp(4, object.getRequestTime() == null ? null : new Timestamp(object.getRequestTime().getTimestamp()));
			statement.setString(5, object.getResponse());
			statement.setTimestamp(6, object.getResponseTime() != null ? new Timestamp(object.getResponseTime().getTimestamp()) : null);
			statement.setBoolean(7, object.isAccepted());
			statement.executeUpdate();
			
			result = statement.getGeneratedKeys();
			// The return value of next is not checked; if no key row came back, getLong throws and
			// the caller receives an IOException.
			result.next();
			object.setId(result.getLong(1));
            
		} catch(Exception e) {
			// Catching Exception rather than SQLException means a null clan or account also
			// reaches the caller as an IOException.
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public void update(Petition object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			// Overwrites every column of the row whose id matches the petition. If no row has that
			// id, zero rows change and the method still returns normally.
			statement = connection.prepareStatement("UPDATE " + table() + " SET clan = ?, account = ?, request_text = ?, request_time = ?, response_text = ?, response_time = ?, accepted = ? WHERE id = ?");
			statement.setLong(1, object.getClan().getId());
			statement.setLong(2, object.getAccount().getId());
			statement.setString(3, object.getRequest());
			statement.setTimestamp(4, object.getRequestTime() == null ? null : new Timestamp(object.getRequestTime().getTimestamp()));
			statement.setString(5, object.getResponse());
			statement.setTimestamp(6, object.getResponseTime() != null ? new Timestamp(object.getResponseTime().getTimestamp()) : null);
			statement.setBoolean(7, object.isAccepted());
			// The id is bound last because its placeholder is the eighth, in the WHERE clause.
			statement.setLong(8, object.getId());
			statement.executeUpdate();

		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public void remove(Petition object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			statement.setLong(1, object.getId());
			statement.executeUpdate();
			
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}
	
	@Override
	public void clear(DateTime cap) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE request_time < ? AND ((response_time IS NULL) OR (response_time < ?))");
			// The same instant is bound to both placeholders, so the request time and the response
			// time are measured against one bound.
			statement.setTimestamp(1, new Timestamp(cap.getTimestamp()));
			statement.setTimestamp(2, new Timestamp(cap.getTimestamp()));
			statement.executeUpdate();
			
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public void clear(Account account) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE account = ? AND accepted = ?");
			statement.setLong(1, account.getId());
			statement.setBoolean(2, false);
			statement.executeUpdate();
			
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public Petition get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			
			// check the result
			if (!result.next()) return null;
		    
			Petition object = new Petition();
			object.setId(id);
			object.setClan(new Clan(result.getLong("clan")));
			object.setAccount(new Account(result.getLong("account"), null));
			object.setRequest(result.getString("request_text"));
			// The null check runs first, so getTime is never called on a missing timestamp.
			object.setRequestTime(result.getTimestamp("request_time") == null ? null : new DateTime(result.getTimestamp("request_time").getTime()));
			object.setResponse(result.getString("response_text"));
			object.setResponseTime(result.getTimestamp("response_time") != null ? new DateTime(result.getTimestamp("response_time").getTime()) : null);
			object.setAccepted(result.getBoolean("accepted"));
			return object;
			
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public Petition get(Clan clan, Account account) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE account = ? AND clan = ?");
			statement.setLong(1, account.getId());
			statement.setLong(2, clan.getId());
			result = statement.executeQuery();
			
			// check the result
			if (!result.next()) return null;
		    
			Petition object = new Petition();
			// The id is read from the row here, because only the clan and account were supplied.
			object.setId(result.getLong("id"));
			object.setClan(clan);
			object.setAccount(account);
			object.setRequest(result.getString("request_text"));
			object.setRequestTime(result.getTimestamp("request_time") == null ? null : new DateTime(result.getTimestamp("request_time").getTime()));
			object.setResponse(result.getString("response_text"));
			object.setResponseTime(result.getTimestamp("response_time") != null ? new DateTime(result.getTimestamp("response_time").getTime()) : null);
			object.setAccepted(result.getBoolean("accepted"));
			return object;
			
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public PetitionList list(Clan clan, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// search...
			PetitionList list = new PetitionList();
			// LIMIT comes before OFFSET in the SQL, so limit binds to placeholder 2 and start to
			// placeholder 3.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE clan = ? ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, clan.getId());
			statement.setLong(2, limit);
			statement.setLong(3, start);
			result = statement.executeQuery();
			
			while (result.next()) {
				Petition object = new Petition();
				object.setId(result.getLong("id"));
				// Each row shares the caller's clan object, while the account is built from its
				// stored id.
				object.setClan(clan);
				object.setAccount(new Account(result.getLong("account"), null));
				object.setRequest(result.getString("request_text"));
				object.setRequestTime(result.getTimestamp("request_time") == null ? null : new DateTime(result.getTimestamp("request_time").getTime()));
				object.setResponse(result.getString("response_text"));
				object.setResponseTime(result.getTimestamp("response_time") == null ? null : new DateTime(result.getTimestamp("response_time").getTime()));
				object.setAccepted(result.getBoolean("accepted"));
				list.add(object);
			}
			
			// return the list
			return list;
			
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(Clan clan) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE clan = ?");
			statement.setLong(1, clan.getId());
			result = statement.executeQuery();
			result.next();
			return result.getLong("size");
			
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public PetitionList list(Account account, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// search...
			PetitionList list = new PetitionList();
			// Ordering by id keeps pages stable, so consecutive start values do not skip or repeat
			// rows while the table is unchanged.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE account = ? ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, account.getId());
			statement.setLong(2, limit);
			statement.setLong(3, start);
			result = statement.executeQuery();
			
			while (result.next()) {
				Petition object = new Petition();
				object.setId(result.getLong("id"));
				object.setClan(new Clan(result.getLong("clan")));
				object.setAccount(account);
				object.setRequest(result.getString("request_text"));
				object.setRequestTime(result.getTimestamp("request_time") == null ? null : new DateTime(result.getTimestamp("request_time").getTime()));
				object.setResponse(result.getString("response_text"));
				object.setResponseTime(result.getTimestamp("response_time") == null ? null : new DateTime(result.getTimestamp("response_time").getTime()));
				object.setAccepted(result.getBoolean("accepted"));
				list.add(object);
			}
			
			// return the list
			return list;
			
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(Account account) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE account = ?");
			statement.setLong(1, account.getId());
			result = statement.executeQuery();
			result.next();
			return result.getLong("size");
			
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public PetitionList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// search...
			PetitionList list = new PetitionList();
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			// With no filter, limit takes the first placeholder and start the second.
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			
			while (result.next()) {
				Petition object = new Petition();
				object.setId(result.getLong("id"));
				object.setClan(new Clan(result.getLong("clan")));
				object.setAccount(new Account(result.getLong("account"), null));
				object.setRequest(result.getString("request_text"));
				object.setRequestTime(result.getTimestamp("request_time") == null ? null : new DateTime(result.getTimestamp("request_time").getTime()));
				object.setResponse(result.getString("response_text"));
				object.setResponseTime(result.getTimestamp("response_time") == null ? null : new DateTime(result.getTimestamp("response_time").getTime()));
				object.setAccepted(result.getBoolean("accepted"));
				list.add(object);
			}
			
			// return the list
			return list;
			
		} catch(Exception e) {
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
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			result.next();
			return result.getLong("size");
			
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

}
