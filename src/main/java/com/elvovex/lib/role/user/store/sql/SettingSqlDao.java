/*
 * Maps Setting objects to rows of one SQL table keyed by id, with a string parameters column and
 * two bit-mask columns, preferences and notifications. Every method follows the same cycle. It
 * gets a connection from DatabaseManager for the stored database name, with true for writes and
 * false for reads, runs a single prepared statement, and closes everything in finally. Rows come
 * back as Setting objects, one at a time from get or in a SettingList from the list methods. Only
 * notifications can be searched by bit mask. Each error is rethrown as an IOException that keeps
 * the original as its cause.
 */
package com.elvovex.lib.role.user.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.role.user.model.Setting;
import com.elvovex.lib.role.user.model.SettingList;
import com.elvovex.lib.role.user.store.SettingDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Settings data storage and retrieval (SQL-based).
 * 
 * @see Setting
 * @see SettingDao
 */
public class SettingSqlDao implements SettingDao {

	/**
	 * Handed to DatabaseManager for every connection and for table creation in setup.
	 */
	private String database;
	/**
	 * Concatenated into each SQL string, because placeholders cannot name tables; the one-argument
	 * constructor defaults it to t_setting.
	 */
	private String table;
	
	public SettingSqlDao(String database) {
		this(database, "t_setting");
	}
	
	public SettingSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	public void setup() throws IOException {
		try {
			// Loads setting.xml from the folder matching this class's package and creates the
			// table under the configured name.
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/setting.xml", table);

		} catch (SQLException e) {
			// The cast is needed because initCause returns Throwable; only SQLException is wrapped
			// here.
			throw (IOException) new IOException().initCause(e);
		}
	}

	public String table() {
		return table;
	}

	@Override
	public void create(Setting object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			// With a positive id, that id is inserted as given. With zero or a negative id, the
			// database generates the key, and it is copied back into the object.
			if (object.getId() > 0) {
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, parameters, preferences, notifications) VALUES (?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				// parameters is stored unchanged as a string; preferences and notifications are
				// stored as the ints from getBits.
				statement.setString(2, object.getParameters());
				statement.setInt(3, object.getPreferences().getBits());
				statement.setInt(4, object.getNotifications().getBits());
				statement.executeUpdate();
			} else {
				statement = connection.prepareStatement("INSERT INTO " + table() + " (parameters, preferences, notifications) VALUES (?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setString(1, object.getParameters());
				statement.setInt(2, object.getPreferences().getBits());
				statement.setInt(3, object.getNotifications().getBits());
				statement.executeUpdate();
				result = statement.getGeneratedKeys();
				result.next();
				// After this line the caller's object carries its new database id.
				object.setId(result.getLong(1));
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}		
	}

	@Override
	public void update(Setting object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			// Rewrites all three data columns by id; an unknown id updates nothing and raises no
			// error.
			statement = connection.prepareStatement("UPDATE " + table() + " SET parameters = ?, preferences = ?, notifications = ? WHERE id = ?");
			statement.setString(1, object.getParameters());
			statement.setInt(2, object.getPreferences().getBits());
			statement.setInt(3, object.getNotifications().getBits());
			statement.setLong(4, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// Nothing is queried, so there is no result set to close.
			DatabaseManager.closeResources(null, statement, connection);
		}		
	}

	@Override
	public void remove(Setting object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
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
	public Setting get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			if (result.next()) {
				Setting object = new Setting();
				// The row's id is not read from the column, because the WHERE clause makes it
				// equal the argument.
				object.setId(id);
				object.setParameters(result.getString("parameters"));
				object.setPreferences(new BitGroup(result.getInt("preferences")));
				object.setNotifications(new BitGroup(result.getInt("notifications")));
				return object;
			} else {
				// No row for the id gives null.
				return null;
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public SettingList list(LongList ids) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			SettingList list = new SettingList();
			// With no ids, no query is sent and an empty list is returned.
			if (ids.size() > 0) {
				StringBuilder builder = new StringBuilder();
				builder.append('?');
				// Adds ,? for each id after the first, so two ids produce ?,?.
				for (int i = 1; i < ids.size(); i++) {
					builder.append(',').append('?');
				}
				statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id IN (" + builder.toString() + ")");
				for (int i = 0; i < ids.size(); i++) {
					statement.setLong(i + 1, ids.get(i));
				}
				result = statement.executeQuery();
				// Results follow database order, not the order of ids; ids with no row are absent,
				// and duplicates match once.
				while (result.next()) {
					Setting object = new Setting();
					object.setId(result.getLong("id"));
					object.setParameters(result.getString("parameters"));
					object.setPreferences(new BitGroup(result.getInt("preferences")));
					object.setNotifications(new BitGroup(result.getInt("notifications")));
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
	
	@Override
	public SettingList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			SettingList list = new SettingList();
			// Parameter 1 is the limit and 2 the offset; start 0 and limit 5 return the five
			// lowest ids.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			while (result.next()) {
				Setting object = new Setting();
				object.setId(result.getLong("id"));
				object.setParameters(result.getString("parameters"));
				object.setPreferences(new BitGroup(result.getInt("preferences")));
				object.setNotifications(new BitGroup(result.getInt("notifications")));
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
			// Reads the count through its alias, size.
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
	public SettingList list(BitGroup notifications, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			SettingList list = new SettingList();
			// Matches rows whose notifications share any bit with the mask. For example, mask 3
			// matches a stored 2 but not 4, and mask 0 returns nothing. Preferences are not
			// searchable this way.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE BITAND(notifications, ?) > 0 ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setInt(1, notifications.getBits());
			statement.setLong(2, limit);
			statement.setLong(3, start);
			result = statement.executeQuery();
			while (result.next()) {
				Setting object = new Setting();
				object.setId(result.getLong("id"));
				object.setParameters(result.getString("parameters"));
				object.setPreferences(new BitGroup(result.getInt("preferences")));
				object.setNotifications(new BitGroup(result.getInt("notifications")));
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
	public long size(BitGroup notifications) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			// Counts with the same bit test as list(notifications, start, limit), so it gives that
			// method's total before paging.
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE BITAND(notifications, ?) > 0 ");
			statement.setInt(1, notifications.getBits());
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
