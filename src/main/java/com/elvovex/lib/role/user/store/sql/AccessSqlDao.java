/*
 * Stores access records (an account id, a timestamp and four short strings) in one SQL table whose
 * name is set at construction and defaults to t_access. setup creates that table from an XML
 * structure resource and runs before any other call in the test. Each data method gets its own
 * connection from DatabaseManager for the named database, binds values into a prepared statement,
 * maps rows back into Access objects and closes result, statement and connection in a finally
 * block. Any failure reaches the caller as an IOException carrying the original cause. Paged
 * queries sort by id descending and apply LIMIT then OFFSET.
 */
package com.elvovex.lib.role.user.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.role.user.model.Access;
import com.elvovex.lib.role.user.model.AccessList;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.store.AccessDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AccessSqlDao implements AccessDao {
	
	/**
	 * Key handed to DatabaseManager to choose the connection handler; the test registers its
	 * handler under the same key before constructing DAOs.
	 */
	private String database;
	/**
	 * Concatenated directly into every SQL string below, so it must be a usable table identifier.
	 */
	private String table;
	
	public AccessSqlDao(String database) {
		this(database, "t_access");
	}
		
	public AccessSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	/**
	 * The structure path is the class's package with dots turned into slashes plus the file name,
	 * here com/elvovex/lib/role/user/store/sql/access.xml; DatabaseManager.createTable resolves it
	 * and builds the table under this.table. SQLException is wrapped so callers only deal with
	 * IOException.
	 */
	public void setup() throws IOException {
		try {
			// set up table
			String structure = getClass().getPackage().getName().replace('.', '/') + "/access.xml";
			DatabaseManager.createTable(database, structure, table);
		} catch (SQLException sqle) {
			// wrap this
			throw (IOException)new IOException().initCause(sqle);
		}
	}
	
	public String table() {
		return table;
	}
	
	/**
	 * Two insert paths: an id above zero is written as given, while zero or a negative id lets the
	 * database generate one, which is then stored back on the object so later update or remove
	 * calls can find the row. The account must be non-null because its id is read, and the date
	 * time must be non-null because its timestamp is read.
	 */
	@Override
	public void create(Access object) throws IOException {
		// object may or may not have an id assigned at this point
		
		// values are cut to the column length
		int maxLength = 31;
		
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;

		try {
			// Every method that writes passes true here and every method that only reads passes
			// false.
			connection = DatabaseManager.getConnection(database, true);
			
			if (object.getId() > 0) {
				// ASSIGNED ID
				statement = connection.prepareStatement("INSERT INTO " + this.table() + " (id, account, date_time, access_orig, access_src, access_uid, access_os ) VALUES (?, ?, ?, ?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				statement.setLong(2, object.getAccount().getId());
				statement.setTimestamp(3, new java.sql.Timestamp(object.getDateTime().getTimestamp()));
				String ORIG = object.getORIG();
				if (ORIG == null) ORIG = null;
				else if (ORIG.length() > maxLength) ORIG = ORIG.substring(0, maxLength);
				statement.setString(4, ORIG);
				String SRC = object.getSRC();
				if (SRC == null) SRC = null;
				else if (SRC.length() > maxLength) SRC = SRC.substring(0, maxLength);
				statement.setString(5, SRC);
				String UID = object.getUID();
				if (UID == null) UID = null;
				else if (UID.length() > maxLength) UID = UID.substring(0, maxLength);
				statement.setString(6, UID);
				String OS = object.getOS();
				if (OS == null) OS = null;
				else if (OS.length() > maxLength) OS = OS.substring(0, maxLength);
				statement.setString(7, OS);
				statement.executeUpdate();
				
			} else {
				// GENERATED ID
				statement = connection.prepareStatement("INSERT INTO " + this.table() + " (account, date_time, access_orig, access_src, access_uid, access_os ) VALUES (?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setLong(1, object.getAccount().getId());
				statement.setTimestamp(2, new java.sql.Timestamp(object.getDateTime().getTimestamp()));
				String ORIG = object.getORIG();
				if (ORIG == null) ORIG = null;
				else if (ORIG.length() > maxLength) ORIG = ORIG.substring(0, maxLength);
				statement.setString(3, ORIG);
				String SRC = object.getSRC();
				if (SRC == null) SRC = null;
				else if (SRC.length() > maxLength) SRC = SRC.substring(0, maxLength);
				statement.setString(4, SRC);
				String UID = object.getUID();
				if (UID == null) UID = null;
				else if (UID.length() > maxLength) UID = UID.substring(0, maxLength);
				statement.setString(5, UID);
				String OS = object.getOS();
				if (OS == null) OS = null;
				else if (OS.length() > maxLength) OS = OS.substring(0, maxLength);
				statement.setString(6, OS);
				statement.executeUpdate();
				
				// The new id is read from the first column of the first key row.
				result = statement.getGeneratedKeys();
				result.next();
				object.setId(result.getLong(1));
			}
			
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(result, statement, connection);
		}	
	}
	
	/**
	 * Overwrites every column of the row whose id matches, applying the same 31-character cut as
	 * create with the length written as a literal. If no row has that id, executeUpdate affects
	 * zero rows and nothing is reported.
	 */
	@Override
	public void update(Access object) throws IOException {
		// object has an id
		
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			statement = connection.prepareStatement("UPDATE " + this.table() + " SET account = ?, date_time = ?, access_orig = ?, access_src = ?, access_uid = ?, access_os = ? WHERE id = ?");
			statement.setLong(1, object.getAccount().getId());
			statement.setTimestamp(2, new java.sql.Timestamp(object.getDateTime().getTimestamp()));
			String ORIG = object.getORIG();
			if (ORIG == null) ORIG = null;
			else if (ORIG.length() > 31) ORIG = ORIG.substring(0, 31);
			statement.setString(3, ORIG);
			String SRC = object.getSRC();
			if (SRC == null) SRC = null;
			else if (SRC.length() > 31) SRC = SRC.substring(0, 31);
			statement.setString(4, SRC);
			String UID = object.getUID();
			if (UID == null) UID = null;
			else if (UID.length() > 31) UID = UID.substring(0, 31);
			statement.setString(5, UID);
			String OS = object.getOS();
			if (OS == null) OS = null;
			else if (OS.length() > 31) OS = OS.substring(0, 31);
			statement.setString(6, OS);
			statement.setLong(7, object.getId());
			statement.executeUpdate();
			
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(null,  statement, connection);
		}	
	}
	
	/**
	 * Deletes by id only; the other fields of the object are not read.
	 */
	@Override
	public void remove(Access object) throws IOException {
		// object has an id
		
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			statement = connection.prepareStatement("DELETE FROM " + this.table() + " WHERE id = ?");
			statement.setLong(1, object.getId());
			statement.executeUpdate();
			
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(null,  statement, connection);
		}	
	}
	
	/**
	 * Deletes rows strictly older than cap; a row stamped exactly at cap is kept.
	 */
	@Override
	public void clear(DateTime cap) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			statement = connection.prepareStatement("DELETE FROM " + this.table() + " WHERE date_time < ?");
			statement.setTimestamp(1, new java.sql.Timestamp(cap.getTimestamp()));
			statement.executeUpdate();
			
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(null,  statement, connection);
		}			
	}
	
	/**
	 * Returns null when no row has the id. The returned Access takes its id from the argument and
	 * gets an Account built from the stored account id alone, so other account fields must be
	 * loaded separately.
	 */
	@Override
	public Access get(long id) throws IOException {
		// null if not found.
		Access object = null;
		
		Connection connection = null;
		PreparedStatement statement = null;	
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			
			if (result.next()) {
				object = new Access();
				object.setId(id);
				object.setAccount(new Account(result.getLong("account"), null));
				object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				object.setORIG(result.getString("access_orig"));
				object.setSRC(result.getString("access_src"));
				object.setUID(result.getString("access_uid"));
				object.setOS(result.getString("access_os"));
			}
			
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(result, statement, connection);
		}	
			
		// done
		return object;
	}
	
	/**
	 * Fetches every stored record whose id is in ids with a single IN query. An empty list skips
	 * the query and returns an empty AccessList. Rows come back in whatever order the database
	 * yields, not the order of ids, and an id with no row is simply absent.
	 */
	@Override
	public AccessList list(LongList ids) throws IOException {
		// list of matching or empty list
		AccessList list = new AccessList();
		
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			if (ids.size() > 0) {
				// Builds one placeholder per id: three ids give "?,?,?", so the SQL reads "id IN
				// (?,?,?)".
				StringBuilder parameters = new StringBuilder();
				parameters.append('?');
				
				// Starts at 1 because the first '?' was appended above without a leading comma.
				int index = 1;
				while (index < ids.size()) {
					parameters.append(',').append('?');
					index++;
				}				
				
				statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE id IN (" + parameters.toString() + ")");
				index = 0;
				while (index < ids.size()) {
					// JDBC parameter positions are 1-based, so id at list index 0 binds to
					// position 1.
					statement.setLong(index+1, ids.get(index));
					index++;
				}

				result = statement.executeQuery();
				while (result.next()) {			
					Access object = new Access();
					object.setId(result.getLong("id"));
					object.setAccount(new Account(result.getLong("account"), null));
					object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
					object.setORIG(result.getString("access_orig"));
					object.setSRC(result.getString("access_src"));
					object.setUID(result.getString("access_uid"));
					object.setOS(result.getString("access_os"));
					
					list.add(object);
				}
			}
			
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(result, statement, connection);
		}	
			
		// done
		return list;
	}
	
	/**
	 * Returns records newest id first; limit is bound before start because LIMIT precedes OFFSET
	 * in the SQL. With start 20 and limit 10 the result is the 21st through 30th highest ids; the
	 * test passes Integer.MAX_VALUE as limit to fetch everything.
	 */
	@Override
	public AccessList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// list of matching or empty list
			AccessList list = new AccessList();
			
			statement = connection.prepareStatement("SELECT * FROM " + this.table() + " ORDER BY id DESC LIMIT ? OFFSET ?");
			statement.setLong(1, limit);
			statement.setLong(2, start);
			
			result = statement.executeQuery();
			while (result.next()) {			
				Access object = new Access();
				object.setId(result.getLong("id"));
				object.setAccount(new Account(result.getLong("account"), null));
				object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				object.setORIG(result.getString("access_orig"));
				object.setSRC(result.getString("access_src"));
				object.setUID(result.getString("access_uid"));
				object.setOS(result.getString("access_os"));
				
				list.add(object);
			}
			
			// done
			return list;
		
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(result, statement, connection);
		}	
	}
	
	/**
	 * Counts every row; count always yields exactly one row, which is why next() is called once
	 * before reading.
	 */
	@Override
	public long size() throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + this.table());
			result = statement.executeQuery();
			
			result.next();
			return result.getLong("size");
		
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	/**
	 * Same paging as list(start, limit), restricted to one account's id; each returned record
	 * holds the caller's Account instance rather than a new id-only one.
	 */
	@Override
	public AccessList list(Account account, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// list of matching or empty list
			AccessList list = new AccessList();
		
			statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE account = ? ORDER BY id DESC LIMIT ? OFFSET ?");
			statement.setLong(1, account.getId());
			statement.setLong(2, limit);
			statement.setLong(3, start);			
			
			result = statement.executeQuery();
			while (result.next()) {			
				Access object = new Access();
				object.setId(result.getLong("id"));
				object.setAccount(account);
				object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				
				object.setORIG(result.getString("access_orig"));
				object.setSRC(result.getString("access_src"));
				object.setUID(result.getString("access_uid"));
				object.setOS(result.getString("access_os"));
				
				list.add(object);
			}
			
			// done
			return list;
		
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(result, statement, connection);
		}	
	}
	
	/**
	 * Count matching list(account, start, limit), usable as the total when paging that list.
	 */
	@Override
	public long size(Account account) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + this.table() + " WHERE account = ?");
			statement.setLong(1, account.getId());
			result = statement.executeQuery();
			
			result.next();
			return result.getLong("size");
		
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * The window is half-open: begin is included and end is excluded, so consecutive windows
	 * sharing a boundary never count a record twice.
	 */
	@Override
	public AccessList list(DateTime begin, DateTime end, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// list of matching or empty list
			AccessList list = new AccessList();
		
			statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE date_time >= ? AND date_time < ? ORDER BY id DESC LIMIT ? OFFSET ?");
			statement.setTimestamp(1, new java.sql.Timestamp(begin.getTimestamp()));
			statement.setTimestamp(2, new java.sql.Timestamp(end.getTimestamp()));
			statement.setLong(3, limit);
			statement.setLong(4, start);			
			
			result = statement.executeQuery();
			while (result.next()) {			
				Access object = new Access();
				object.setId(result.getLong("id"));
				object.setAccount(new Account(result.getLong("account"), null));
				object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				
				object.setORIG(result.getString("access_orig"));
				object.setSRC(result.getString("access_src"));
				object.setUID(result.getString("access_uid"));
				object.setOS(result.getString("access_os"));
				
				list.add(object);
			}
			
			// done
			return list;
		
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(result, statement, connection);
		}	
	}
	
	/**
	 * Counts the same half-open window as list(begin, end, start, limit).
	 */
	@Override
	public long size(DateTime begin, DateTime end) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + this.table() + " WHERE date_time >= ? AND date_time < ?");
			statement.setTimestamp(1, new java.sql.Timestamp(begin.getTimestamp()));
			statement.setTimestamp(2, new java.sql.Timestamp(end.getTimestamp()));
			result = statement.executeQuery();
			
			result.next();
			return result.getLong("size");
		
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Returns accounts, not access records: the distinct account ids having at least one record
	 * with this uid, sorted by account id descending and paged. Each Account has only its id set.
	 */
	@Override
	public AccountList list(String uid, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// list of matching or empty list
			AccountList list = new AccountList();
		
			statement = connection.prepareStatement("SELECT DISTINCT account FROM " + this.table() + " WHERE access_uid = ? ORDER BY account DESC LIMIT ? OFFSET ?");
			statement.setString(1, uid);
			statement.setLong(2, limit);
			statement.setLong(3, start);			
			
			result = statement.executeQuery();
			while (result.next()) {			
				Account object = new Account();
				object.setId(result.getLong("account"));
				list.add(object);
			}
			
			// done
			return list;
		
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(result, statement, connection);
		}	
	}

	/**
	 * Counts distinct accounts rather than records, so it matches the length of the unpaged
	 * list(uid, start, limit).
	 */
	@Override
	public long size(String uid) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT count(DISTINCT account) AS size FROM " + this.table() + " WHERE access_uid = ?");
			statement.setString(1, uid);
			result = statement.executeQuery();
			
			result.next();
			return result.getLong("size");
		
		} catch (Exception e) {
			// wrap exception
			throw (IOException)new IOException().initCause(e);
			
		} finally {
			// close resources (ignore exceptions)
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
}
