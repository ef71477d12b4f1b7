/*
 * Stores Award records, each an id and a name, in one SQL table (t_award unless another name is
 * given), opening a DatabaseManager connection per call and releasing it in a finally block.
 * Writing methods ask for a connection with true and reading methods with false. Names are kept
 * unique regardless of case: create and update query for a clashing name before they write. setup
 * creates the table from a schema resource that the other methods then read and write. Every
 * failure, including a name clash, reaches callers as an IOException carrying the original
 * exception as its cause.
 */
package com.elvovex.lib.data.honor.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.data.honor.model.Award;
import com.elvovex.lib.data.honor.model.AwardList;
import com.elvovex.lib.data.honor.store.AwardDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * SQL-based implementation of the AwardDao.
 */
public class AwardSqlDao implements AwardDao {

	/**
	 * Database name passed to DatabaseManager for every connection and for table creation.
	 */
	private String database;
	/**
	 * Spliced straight into every SQL string rather than bound as a parameter, so it must be a
	 * valid table identifier.
	 */
	private String table;
	
	public AwardSqlDao(String database) {
		this(database, "t_award");
	}
	
	public AwardSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	@Override
	public void setup() throws IOException {
		// The schema resource path comes from this class's package with dots turned into slashes,
		// giving com/elvovex/lib/data/honor/store/sql/award.xml, and table is the name it is
		// created under.
		try {
			// install our table in the db
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/award.xml", table);
		} catch (SQLException e) {
			// initCause keeps the SQLException reachable from the IOException, since IOException
			// here is built without a cause.
			throw (IOException) new IOException().initCause(e);
		}
	}
	
	public String table() {
		return table;
	}
	
	/**
	 * Checks the name first and only then inserts, so a clash leaves the table unchanged.
	 */
	@Override
	public void create(Award object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, true);
			
			// is the name free?
			sql = "SELECT * FROM " + table() + " WHERE LOWER(name) = ?";
			statement = connection.prepareStatement(sql);
			// Lowercasing the argument and using LOWER(name) in SQL makes the check
			// case-insensitive: "Gold" clashes with an existing "gold".
			statement.setString(1, object.getName().toLowerCase());
			result = statement.executeQuery();
			if (result.next()) {
				// Thrown inside the try, so the catch below wraps it in an IOException; callers
				// must look at the cause to tell a clash from a database error.
				throw new IllegalArgumentException("error.AwardNameAlreadyTaken[i18n]: The award name is already taken.");
			}
			
			int index;
			
			// An id above zero is inserted as given; zero or a negative id lets the database
			// assign one.
			if (object.getId() > 0) {
				// use the given ID
				sql = "INSERT INTO " + table() + " (id, name " + ") VALUES (?, ?" + ")";
				statement = connection.prepareStatement(sql);
				index = 1;
				statement.setLong(index++, object.getId());
			} else {
				// auto-incrementing ID
				sql = "INSERT INTO " + table() + " (name " + ") VALUES (?" + ")";
				// Generated keys are requested only on this path, because only here is the id read
				// back afterwards.
				statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				index = 1;
			}			
			// index is 2 after an explicit id and 1 otherwise, so the name fills the right
			// placeholder: id 7 gives (7, name), id 0 gives just (name).
			statement.setString(index++, object.getName());
			statement.executeUpdate();
			
			// Still the caller's original id, since setId runs only inside this block, so this
			// matches the branch taken above.
			if (object.getId() <= 0) {
				// set the ID
				result = statement.getGeneratedKeys();
				result.next();
				// Column 1 of the generated-key row holds the new id, which is written back onto
				// the caller's object.
				object.setId(result.getLong(1));
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void update(Award object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, true);

			// is the name free (ignoring the award itself)?
			sql = "SELECT * FROM " + table() + " WHERE LOWER(name) = ? AND id <> ?";
			// The id <> ? condition skips the award's own row, so saving an award under its
			// unchanged name, or with only its case changed, passes the check.
			statement = connection.prepareStatement(sql);
			statement.setString(1, object.getName().toLowerCase());
			statement.setLong(2, object.getId());
			result = statement.executeQuery();
			if (result.next()) {
				throw new IllegalArgumentException("error.AwardNameAlreadyTaken[i18n]: The award name is already taken.");
			}

			int index;
			// Only name is written; if no row has this id nothing changes and no error is raised,
			// as the update count is not examined.
			sql = "UPDATE " + table() + " SET name = ?" + " WHERE id = ?";
			statement = connection.prepareStatement(sql);
			index = 1;			
			statement.setString(index++, object.getName());
			statement.setLong(index++, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void remove(Award object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, true);
			
			// we  just let the object die off in db
			sql = "DELETE FROM " + table() + " WHERE id = ?";
			statement = connection.prepareStatement(sql);
			// Deletes by id alone; the name on the object is not consulted, and a missing row is
			// not an error.
			statement.setLong(1, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	/**
	 * Returns null when no row matches; the id on the result comes from the parameter rather than
	 * from the row.
	 */
	@Override
	public Award get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);
			
			// do a select...
			sql = "SELECT * FROM " + table() + " WHERE id = ?";
			statement = connection.prepareStatement(sql);
			statement.setLong(1, id);
			result = statement.executeQuery();
			if (!result.next()) {
				// nothing found!
				return null;	
			}
			
			// construct the object
			Award object = new Award();
			object.setId(id);
			object.setName(result.getString("name"));
			return object;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public Award get(String name) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);
			
			// do a select...
			sql = "SELECT * FROM " + table() + " WHERE LOWER(name) = ?";
			statement = connection.prepareStatement(sql);
			// Matches case-insensitively and uses the first row the database returns; a null name
			// fails with a NullPointerException that ends up wrapped in an IOException.
			statement.setString(1, name.toLowerCase());
			result = statement.executeQuery();
			if (!result.next()) {
				// nothing found!
				return null;	
			}
			
			// construct the object
			Award object = new Award();
			object.setId(result.getLong("id"));
			object.setName(result.getString("name"));
			return object;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public AwardList list(LongList ids) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);
			
			AwardList list = new AwardList();
			
			// An empty id list runs no query and returns an empty list, so an empty IN () clause
			// is never built.
			if (ids.size() > 0) {
				// create query parameters string
				StringBuilder parameters = new StringBuilder();
				parameters.append('?');
				// One placeholder per id: three ids give "?,?,?", matching the bind loop below.
				for (int i = 1; i < ids.size(); i++) {
					parameters.append(',').append('?');
				}

				// do a select...
				sql = "SELECT * FROM " + table() + " WHERE id IN (" + parameters.toString() + ")";
				statement = connection.prepareStatement(sql);
				for (int i = 0; i < ids.size(); i++) {
					// JDBC parameters are numbered from 1, hence i + 1.
					statement.setLong(i + 1, ids.get(i));
				}
				result = statement.executeQuery();
				// There is no ORDER BY, so rows come in the database's order rather than the order
				// of ids; ids with no row are simply absent, and a repeated id yields one row.
				while (result.next()) {
					// construct the object
					Award object = new Award();
					object.setId(result.getLong("id"));
					object.setName(result.getString("name"));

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
	public AwardList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);

			AwardList list = new AwardList();
			int index;

			// do a select...
			sql = "SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?";
			// Pages by ascending id: start is the number of rows skipped and limit the most
			// returned, e.g. start 20 and limit 10 give the 21st to 30th awards.
			statement = connection.prepareStatement(sql);
			index = 1;
			// Limits above Integer.MAX_VALUE are clamped, so Long.MAX_VALUE becomes 2147483647.
			statement.setLong(index++, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);
			statement.setLong(index++, start);
			result = statement.executeQuery();
			while (result.next()) {
				// construct the object
				Award object = new Award();
				object.setId(result.getLong("id"));
				object.setName(result.getString("name"));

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
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);

			// do a select...
			sql = "SELECT count(id) AS size FROM " + table();
			statement = connection.prepareStatement(sql);
			result = statement.executeQuery();
			// An aggregate with no GROUP BY always yields exactly one row, even on an empty table,
			// so next() is called without checking its result.
			result.next();

			// return the size
			return result.getLong("size");
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
}
