/*
 * Maps Security objects to rows of one SQL table keyed by id, holding the boolean columns enabled,
 * root, meta and banned plus an integer flags column and a permissions bit mask. Each method gets
 * a connection from DatabaseManager by the stored database name and runs one prepared statement.
 * Its finally block then closes the result set, statement and connection, so no JDBC state is kept
 * between calls. Writes ask for a connection with true and reads with false. Any failure reaches
 * the caller as an IOException whose cause is the original exception. setup builds the table from
 * a bundled definition, and the other methods assume that table exists.
 */
package com.elvovex.lib.role.user.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.role.user.model.Security;
import com.elvovex.lib.role.user.model.SecurityList;
import com.elvovex.lib.role.user.store.SecurityDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Security data storage and retrieval (SQL-based).
 * 
 * @see Security
 * @see SecurityDao
 */
public class SecuritySqlDao implements SecurityDao {

	/**
	 * Name passed to DatabaseManager to choose where connections come from; setup also uses it
	 * when creating the table.
	 */
	private String database;
	/**
	 * Spliced straight into every SQL string rather than bound as a parameter, because JDBC
	 * placeholders can only stand for values; the one-argument constructor sets it to t_security.
	 */
	private String table;
	
	public SecuritySqlDao(String database) {
		this(database, "t_security");
	}
	
	public SecuritySqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	public void setup() throws IOException {
		try {
			// The definition file path is built by turning the package name into folders, which
			// gives com/elvovex/lib/role/user/store/sql/security.xml; the table name is passed as
			// well, so one definition can back a differently named table.
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/security.xml", table);

		} catch (SQLException e) {
			// initCause returns Throwable, so the cast restores the IOException type for the
			// throw; every method below wraps errors the same way, though this one catches only
			// SQLException.
			throw (IOException) new IOException().initCause(e);
		}
	}

	public String table() {
		return table;
	}

	@Override
	public void create(Security object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			// A positive id is inserted exactly as given. An id of zero or below leaves the id
			// column out, so the database assigns it and the generated key is read back.
			if (object.getId() > 0) {
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, enabled, root, meta, flags, banned, permissions ) VALUES (?, ?, ?, ?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				statement.setBoolean(2, object.isEnabled());
				statement.setBoolean(3, object.isRoot());
				statement.setBoolean(4, object.isMeta());
				statement.setInt(5, object.getFlags());
				statement.setBoolean(6, object.isBanned());
				// Permissions are stored as the raw int from getBits and rebuilt on read with new
				// BitGroup(int).
				statement.setInt(7, object.getPermissions().getBits());
				statement.executeUpdate();
			} else {
				statement = connection.prepareStatement("INSERT INTO " + table() + " (enabled, root, meta, flags, banned, permissions ) VALUES (?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setBoolean(1, object.isEnabled());
				statement.setBoolean(2, object.isRoot());
				statement.setBoolean(3, object.isMeta());
				statement.setInt(4, object.getFlags());
				statement.setBoolean(5, object.isBanned());
				statement.setInt(6, object.getPermissions().getBits());
				statement.executeUpdate();
				result = statement.getGeneratedKeys();
				result.next();
				// Writes the database-assigned id back into the caller's object, so the same
				// object can then be passed to update or remove.
				object.setId(result.getLong(1));
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// The arguments run result set, statement, connection; the result set stays null on
			// the explicit-id path.
			DatabaseManager.closeResources(result, statement, connection);
		}		
	}

	@Override
	public void update(Security object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			// Overwrites every column except id; if no row has that id, zero rows change and no
			// error is raised, because the update count is ignored.
			statement = connection.prepareStatement("UPDATE " + table() + " SET enabled = ?, root = ?, meta = ?, flags = ?, banned = ?, permissions = ? WHERE id = ?");
			statement.setBoolean(1, object.isEnabled());
			statement.setBoolean(2, object.isRoot());
			statement.setBoolean(3, object.isMeta());
			statement.setInt(4, object.getFlags());
			statement.setBoolean(5, object.isBanned());
			statement.setInt(6, object.getPermissions().getBits());
			statement.setLong(7, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// No result set is opened here, so null fills its slot.
			DatabaseManager.closeResources(null, statement, connection);
		}		
	}

	@Override
	public void remove(Security object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			// Only the object's id is used; its other fields play no part in the delete.
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			statement.setLong(1, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}		
	}

	@Override
	public Security get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			if (result.next()) {
				Security object = new Security();
				// The id is taken from the argument instead of the column, since the WHERE clause
				// makes the two equal.
				object.setId(id);
				object.setEnabled(result.getBoolean("enabled"));
				object.setRoot(result.getBoolean("root"));
				object.setMeta(result.getBoolean("meta"));
				object.setFlags(result.getInt("flags"));
				object.setBanned(result.getBoolean("banned"));
				object.setPermissions(new BitGroup(result.getInt("permissions")));
				return object;
			} else {
				// A missing row yields null rather than an exception.
				return null;
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public SecurityList list(LongList ids) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			SecurityList list = new SecurityList();
			// An empty id list skips the query and returns an empty list, leaving statement and
			// result null for the finally block.
			if (ids.size() > 0) {
				StringBuilder builder = new StringBuilder();
				builder.append('?');
				// Builds one placeholder per id, so three ids give ?,?,?.
				for (int i = 1; i < ids.size(); i++) {
					builder.append(',').append('?');
				}
				statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id IN (" + builder.toString() + ")");
				for (int i = 0; i < ids.size(); i++) {
					// JDBC parameters are numbered from 1, so list index i binds to position i +
					// 1.
					statement.setLong(i + 1, ids.get(i));
				}
				result = statement.executeQuery();
				// There is no ORDER BY, so rows come back in database order rather than id-list
				// order. Ids with no row are simply missing, and an id listed twice still yields
				// its row once.
				while (result.next()) {
					Security object = new Security();
					object.setId(result.getLong("id"));
					object.setEnabled(result.getBoolean("enabled"));
					object.setRoot(result.getBoolean("root"));
					object.setMeta(result.getBoolean("meta"));
					object.setFlags(result.getInt("flags"));
					object.setBanned(result.getBoolean("banned"));
					object.setPermissions(new BitGroup(result.getInt("permissions")));
					list.add(object);
				}
			}
			return list;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	public SecurityList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			SecurityList list = new SecurityList();
			// LIMIT is bound before OFFSET, so start 20 and limit 10 return the 21st to 30th rows
			// by ascending id.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			while (result.next()) {
				Security object = new Security();
				object.setId(result.getLong("id"));
				object.setEnabled(result.getBoolean("enabled"));
				object.setRoot(result.getBoolean("root"));
				object.setMeta(result.getBoolean("meta"));
				object.setFlags(result.getInt("flags"));
				object.setBanned(result.getBoolean("banned"));
				object.setPermissions(new BitGroup(result.getInt("permissions")));
				list.add(object);
			}
			return list;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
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
			// The count is given the alias size so it can be read by that column name.
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			result.next();
			return result.getLong("size");
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public SecurityList list(BitGroup permissions, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			SecurityList list = new SecurityList();
			// A row matches when it shares at least one bit with the mask. For example, mask 6
			// (bits 1 and 2) matches stored permissions 4 but not 1, and a mask of 0 matches
			// nothing. Paging works as in list(start, limit).
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE BITAND(permissions, ?) > 0 ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setInt(1, permissions.getBits());
			statement.setLong(2, limit);
			statement.setLong(3, start);
			result = statement.executeQuery();
			while (result.next()) {
				Security object = new Security();
				object.setId(result.getLong("id"));
				object.setEnabled(result.getBoolean("enabled"));
				object.setRoot(result.getBoolean("root"));
				object.setMeta(result.getBoolean("meta"));
				object.setFlags(result.getInt("flags"));
				object.setBanned(result.getBoolean("banned"));
				object.setPermissions(new BitGroup(result.getInt("permissions")));
				list.add(object);
			}
			return list;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(BitGroup permissions) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			// Applies the same bit test as list(permissions, start, limit), so it counts the rows
			// that method pages through.
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE BITAND(permissions, ?) > 0 ");
			statement.setInt(1, permissions.getBits());
			result = statement.executeQuery();
			result.next();
			return result.getLong("size");
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

}
