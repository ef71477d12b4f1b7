/*
 * Stores Script records (id, lang, code) in one relational table through JDBC. Each method opens
 * its own connection from DatabaseManager and hands it to closeResources in a finally block.
 * Writes ask for the connection with true and reads with false. setup must run before any other
 * call, since it creates the table from the script.xml resource in this package's folder. Every
 * exception is rethrown as an IOException with the original as its cause.
 */
package com.elvovex.lib.exec.script.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.exec.script.model.Script;
import com.elvovex.lib.exec.script.model.ScriptList;
import com.elvovex.lib.exec.script.store.ScriptDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The ScriptSqlDao implements the data access to store objects to a DB.
 *
 */
public class ScriptSqlDao implements ScriptDao {

	// ----------------------------------------------------------------------
	// -- CONSTRUCTORS    	                                                  --
	// ----------------------------------------------------------------------

	public ScriptSqlDao(String database) {
		// Uses t_script as the default table name.
		this(database, "t_script");
	}

	public ScriptSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	// ----------------------------------------------------------------------
	// -- GETTERS & SETTERS                                                 --
	// ----------------------------------------------------------------------

    private String database;
    /**
     * Concatenated directly into every SQL string below, so it must be a plain table name that the
     * database accepts without quoting.
     */
    private String table;

    @Override
    public void setup() throws IOException {
		try {
			// create the table
			DatabaseManager.createTable(database,
				this.getClass().getPackage().getName().replace('.', '/') + "/script.xml",
				table);

		} catch (SQLException e) {
            // initCause returns Throwable, hence the cast; the SQLException is kept as the cause
            // instead of being lost.
            throw (IOException) new IOException().initCause(e);
		}
    }

    public String table() {
    	return table;
    }

	// ----------------------------------------------------------------------
	// -- IMPLEMENTATION - Script                                           --
	// ----------------------------------------------------------------------

    @Override
    public void create(Script object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
        ResultSet result = null;
        try {
			connection = DatabaseManager.getConnection(database, true);

			// create or use ID?
			if (object.getId() > 0) {
				// A positive id is written as given. Zero or a negative id takes the other branch,
				// where the database assigns the key.
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, lang, code ) VALUES (?, ?, ?)");
				statement.setLong(1, object.getId());
				statement.setString(2, object.getLang());
				statement.setString(3, object.getCode());

				statement.executeUpdate();

			} else {
				// RETURN_GENERATED_KEYS is what makes getGeneratedKeys below return the key the
				// database assigned.
				statement = connection.prepareStatement("INSERT INTO " + table() + " (lang, code ) VALUES (?, ?)", PreparedStatement.RETURN_GENERATED_KEYS);
				statement.setString(1, object.getLang());
				statement.setString(2, object.getCode());

				// execute
				statement.executeUpdate();

				// get new ID from db
				result = statement.getGeneratedKeys();
				// Expects exactly one generated key row. Column 1 holds the new id, which is
				// written back into the caller's object so it can be used for later update or
				// remove calls.
				result.next();
				object.setId(result.getLong(1));
			}

		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
			
		} finally {
			// In the explicit-id branch no result set was opened, so result is still null here.
			DatabaseManager.closeResources(result, statement, connection);
		}
    }

    @Override
    public void update(Script object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			// update!
			statement = connection.prepareStatement("UPDATE " + table() + " SET lang = ?, code = ? WHERE id = ?");
			statement.setString(1, object.getLang());
			statement.setString(2, object.getCode());
			// Matches on id alone. If no row has that id, executeUpdate affects zero rows and the
			// method returns without an error.
			statement.setLong(3, object.getId());
			statement.executeUpdate();

        } catch (Exception e) {
            throw (IOException) new IOException().initCause(e);

		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
    }

    @Override
    public void remove(Script object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			// Only the id of the object matters here; its lang and code are ignored.
			statement.setLong(1, object.getId());
			statement.executeUpdate();

        } catch (Exception e) {
            throw (IOException) new IOException().initCause(e);

		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
    }

    @Override
    public Script get(long id) throws IOException {
    	Connection connection = null;
		PreparedStatement statement = null;
        ResultSet result = null;
        try {
        	connection = DatabaseManager.getConnection(database, false);
            statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
            statement.setLong(1, id);
            result = statement.executeQuery();
            if (result.next()) {
                Script object = new Script();
            	// The id is copied from the argument rather than read from the row, since the
            	// WHERE clause already guarantees they are equal.
            	object.setId(id);
            	object.setLang(result.getString("lang"));
            	object.setCode(result.getString("code"));

                // return the object
                return object;

            } else {
                // A missing id is reported as null rather than as an exception.
                return null;

            }

        } catch (Exception e) {
			throw (IOException) new IOException().initCause(e);

        } finally {
			DatabaseManager.closeResources(result, statement, connection);
        }
    }

    @Override
    public ScriptList list(LongList ids) throws IOException {
    	Connection connection = null;
		PreparedStatement statement = null;
        ResultSet result = null;
        try {
        	connection = DatabaseManager.getConnection(database, false);
            ScriptList list = new ScriptList();

            // An empty id list skips the query and returns an empty ScriptList; this also avoids
            // building "IN ()", which is not valid SQL.
            if (ids.size() > 0) {
            	// Builds one placeholder per id, for example three ids give "?,?,?".
            	StringBuilder builder = new StringBuilder();
            	builder.append('?');
            	for (int i = 1; i < ids.size(); i++) {
            		builder.append(',').append('?');
            	}

            	statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id IN (" + builder.toString() + ")");
            	for (int i = 0; i < ids.size(); i++) {
            		// JDBC parameters are 1-based, so list index i binds to placeholder i + 1.
            		statement.setLong(i + 1, ids.get(i));
            	}
            	result = statement.executeQuery();

                // Rows come back in the database's order, not in the order of ids. Ids with no row
                // are simply absent, and a repeated id still matches only one row.
                while (result.next()) {
                	Script object = new Script();
                    object.setId(result.getLong("id"));
                    object.setLang(result.getString("lang"));
                    object.setCode(result.getString("code"));

                    list.add(object);
                }
            }

            // return the list
            return list;

        } catch (Exception e) {
            throw (IOException) new IOException().initCause(e);

        } finally {
			DatabaseManager.closeResources(result, statement, connection);
        }
    }

    @Override
    public ScriptList list(long start, long limit) throws IOException {
    	Connection connection = null;
		PreparedStatement statement = null;
        ResultSet result = null;
        try {
        	connection = DatabaseManager.getConnection(database, false);
            ScriptList list = new ScriptList();

        	// NOTE: LIMIT, OFFSET is not JDBC standard but supported more or less by many, although with some minor variations
        	statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
        	// Parameter 1 is LIMIT and parameter 2 is OFFSET, the reverse of the method's argument
        	// order. For example start 20 and limit 10 return the 21st to 30th scripts by
        	// ascending id.
        	statement.setLong(1, limit);
        	statement.setLong(2, start);
        	result = statement.executeQuery();

            while (result.next()) {
            	Script object = new Script();
                object.setId(result.getLong("id"));
                object.setLang(result.getString("lang"));
                object.setCode(result.getString("code"));

                list.add(object);
            }

            // return the list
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
            // The count is aliased as size so that it can be read by that name below.
            statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
            result = statement.executeQuery();
            // A count without GROUP BY always yields exactly one row, so the result of next() is
            // not checked.
            result.next();
            return result.getLong("size");

		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);

        } finally {
			DatabaseManager.closeResources(result, statement, connection);
        }
    }
}
