/*
 * Stores clans, each an id and a name, in a configurable SQL table, and treats names as unique
 * regardless of case. create and update reject a name already held by another row by comparing
 * LOWER(name) with the lowercased input. Lookups by name use the same comparison, so "Red" and
 * "RED" find the same clan. Each data method opens its own connection, wraps any failure in an
 * IOException (including the name-taken IllegalArgumentException), and closes its resources in
 * finally. setup builds the table from a clan.xml resource beside this class and must have run
 * before the other calls.
 */
package com.elvovex.lib.role.clan.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.role.clan.model.Clan;
import com.elvovex.lib.role.clan.model.ClanList;
import com.elvovex.lib.role.clan.store.ClanDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ClanSqlDao implements ClanDao {

	private String database;
	private String table;

	public ClanSqlDao(String database) {
		this(database, "t_clan");
	}

	public ClanSqlDao(String database, String table) {
		this.database = database;
		this.table = table;		
	}
	
	@Override
	public void setup() throws IOException {
		// Resolves to com/elvovex/lib/role/clan/store/sql/clan.xml, following this class's
		// package.
		String resource = getClass().getPackage().getName().replace('.', '/') + "/clan.xml";
		try {
			DatabaseManager.createTable(this.database, resource, table);
		} 
		catch (SQLException e) {
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		}
	}
	
	public String table() {
		return table;
	}

	@Override
	public void create(Clan object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, true);
			
		    // check for duplicate name
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) = ?");
			// Lowercasing the argument matches the LOWER(name) on the column side, so the
			// duplicate check ignores case.
			statement.setString(1, object.getName().toLowerCase());
			result = statement.executeQuery();	    
			if (result.next()) {
				// Thrown inside the try, so callers receive it as the cause of an IOException.
				throw new IllegalArgumentException("error.NameAlreadyTaken[i18n]: The name is already taken.");
			}
			
			// do we already have an id set?
			if (object.getId() > 0) {
		    	// insert new object with id
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, name ) VALUES (?, ?)");
				statement.setLong(1, object.getId());
				statement.setString(2, object.getName());
				statement.executeUpdate();
			}
			else {
				// insert new object
				statement = connection.prepareStatement("INSERT INTO " + table() + " (name ) VALUES (?)",
						Statement.RETURN_GENERATED_KEYS);
				statement.setString(1, object.getName());
				statement.executeUpdate();
				
				// store generated key
				result = statement.getGeneratedKeys();
				// Reads the single generated key and stores it on the passed clan, so the caller
				// sees the new id once create returns.
				result.next();
    			object.setId(result.getLong(1));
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
	public void update(Clan object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, true);

			// check for taken name
			statement = connection.prepareStatement("SELECT id FROM " + table() + " WHERE LOWER(name) = ?");
			statement.setString(1, object.getName().toLowerCase());
			result = statement.executeQuery();
			if (result.next()) {
				// A match on the clan's own id is allowed, so changing only the case, such as red
				// to Red, passes. Any other id means another clan holds the name.
				if (result.getLong("id") != object.getId()) {
					throw new IllegalArgumentException("error.NameAlreadyTaken[i18n]: The name is already taken.");
				}
			}
			
			// update
			statement = connection.prepareStatement("UPDATE " + table() + " SET name = ? WHERE id = ?");
			statement.setString(1, object.getName());
			statement.setLong(2, object.getId());

			// An id with no row updates nothing and raises no error.
			statement.executeUpdate();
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
	public void remove(Clan object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, true);
			
			// remove
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			statement.setLong(1, object.getId());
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

	@Override
	public Clan get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {			
			// connect
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			
			// object found?
			if (result.next()) {
				Clan object = new Clan();
				// The id is taken from the argument, which the WHERE clause guarantees equals the
				// row's id.
				object.setId(id);
				object.setName(result.getString("name"));			
				return object;
			}
			else {
				// nope, return null
				return null;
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
	public Clan get(String name) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) = ?");
			statement.setString(1, name.toLowerCase());
			result = statement.executeQuery();
			
			// object found?
			if (result.next()) {
				// Only the first matching row is read.
				Clan object = new Clan();
				object.setId(result.getLong("id"));
				object.setName(result.getString("name"));			
				return object;
			}
			else {
				// nope, return null
				return null;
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
	public ClanList list(LongList ids) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);
			ClanList list = new ClanList();
			// An empty id list returns an empty list without querying, which avoids an IN clause
			// with no values.
			if (ids.size() > 0) {
				// set up condition
				StringBuilder builder = new StringBuilder();
				// Builds one placeholder per id, so three ids give ?,?,?. The ids are then bound
				// in the same order, starting at parameter 1.
				builder.append('?');
				for (int i=1; i<ids.size(); i++) {
					builder.append(',').append('?');
				}
				statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id IN (" + builder.toString() + ")");
				for (int i=0; i<ids.size(); i++) {
					statement.setLong(i + 1, ids.get(i));
				}
				result = statement.executeQuery();
				
				// There is no ORDER BY, so rows come in database order rather than input order.
				// Ids with no row are simply absent from the result.
				while (result.next()) {
					Clan object = new Clan();
					object.setId(result.getLong("id"));
					object.setName(result.getString("name"));
					list.add(object);
				}
			}
			return list;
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
	public ClanList list(StringList names) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);
			ClanList list = new ClanList();
			if (names.size() > 0) {
				// set up condition
				StringBuilder builder = new StringBuilder();
				builder.append('?');
				for (int i=1; i<names.size(); i++) {
					builder.append(',').append('?');
				}
				// Both sides are lowercased, so names match regardless of case, as in the
				// single-name lookup.
				statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) IN (" + builder.toString() + ")");
				for (int i=0; i<names.size(); i++) {
					statement.setString(i + 1, names.get(i).toLowerCase());
				}
				result = statement.executeQuery();
				
				while (result.next()) {
					Clan object = new Clan();
					object.setId(result.getLong("id"));
					object.setName(result.getString("name"));
					list.add(object);
				}
			}
			return list;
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
	public ClanList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);
			ClanList list = new ClanList();
			// LIMIT comes before OFFSET, so parameter 1 is limit and parameter 2 is start. For
			// example, start 20 with limit 10 returns the 21st to 30th clans by ascending id.
			statement = connection.prepareStatement( "SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			while (result.next()) {
				Clan object = new Clan();
				object.setId(result.getLong("id"));
				object.setName(result.getString("name"));
				list.add(object);
			}
			return list;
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
	public long size() throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			// A count query always yields one row, so the result of next() is not checked.
			result.next();
			return result.getLong("size");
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

}
