package com.elvovex.lib.base.db;

import com.elvovex.lib.base.db.liquibase.ReplacingClassLoaderResourceAccessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

/**
 * The singleton for database operations.
 */
public final class DatabaseManager {

	/** 
	 * The map of all database handlers. The key is the database name and 
	 * value is the DatabaseHandler to access that database.
	 */
	private static Map<String, DatabaseHandler> handlers = new HashMap<String, DatabaseHandler>();
	
	private DatabaseManager() {
		// static only
	}
	
	/**
	 * Asociates a database handler to a database name.
	 * @param database The name of the database.
	 * @param handler The database handler to put.
	 */
	public static void putHandler(String database, DatabaseHandler handler) {
		handlers.put(database, handler);
	}
	
	/**
	 * Returns the database handler for the given database.
	 * @param database The name of the database.
	 * @return The DatabaseHandler.
	 */
	public static DatabaseHandler getHandler(String database) {
		return handlers.get(database);
	}
	
	/**
	 * Static method for closing all databases handled by all database handlers
	 * including removing all handlers for all databases handled.
	 * @throws SQLException if unable to close.
	 */
	public static void close() throws SQLException {
		// Closes handlers in map order; an SQLException from one stops the loop and skips clear(),
		// leaving the remaining handlers registered.
		for (Map.Entry<String, DatabaseHandler> entry : handlers.entrySet()) {
			entry.getValue().close();
		}
		
		// remove list
		handlers.clear();
	}
	
	/**
	 * Retrieves a database connection.
	 * @param database The name of the database.
	 * @param writable Indicates whether you want a r/w or only r connection.
	 * @return the Connection.
	 * @throws SQLException if unable to connect.
	 */
	public static Connection getConnection(String database, boolean writable) throws SQLException {
		// An unregistered database name has no handler and fails here with a NullPointerException,
		// not an SQLException.
		return handlers.get(database).getConnection(writable);
	}
	
	/**
	 * Creates all changes in the database.xml file and updates the database.
	 * @param database The name of the database.
	 * @param unlock Indicates whether you want to unlock (force) locks of other instances.
	 * @throws SQLException if unable to create.
	 */
	public static void createDefaults(String database, boolean unlock) throws SQLException {
		JdbcConnection connection = null;
		try {
			// Always takes a writable connection because the migration changes the schema; it is
			// closed in finally.
			connection = new JdbcConnection(DatabaseManager.getConnection(database, true));

			// prepare database creation script
			String databasePath = DatabaseManager.class.getPackage().getName().replace('.', '/') + "/database.xml";
			// The change log is loaded from the class path next to this package, e.g.
			// com/elvovex/lib/base/db/database.xml.
			Liquibase liquibase = new Liquibase(databasePath, new ClassLoaderResourceAccessor(), DatabaseFactory.getInstance().findCorrectDatabaseImplementation(connection));

			// force-release locks left by other instances
			if (unlock) {
				// Clears locks left by another instance before update, which would otherwise wait
				// on them.
				liquibase.forceReleaseLocks();
			}
			
			// run migration maintenance
			liquibase.update((String)null);
		}
		catch (Exception e) {
			// Every failure, including Liquibase and runtime errors, is wrapped as the cause of an
			// SQLException to keep the signature.
			SQLException error = new SQLException();
			error.initCause(e);
			throw error;
		}
		finally {
			// we need to make sure this resource is closed
			if (connection != null) {
				try {
					connection.close();
				}
				catch (Exception ignore) {}
			}
		}
	}
	
	/**
	 * Creates changes in the given file path for the given table.
	 * @param database The database name.
	 * @param path The path to create.
	 * @param table The table name to create.
	 * @throws SQLException if unable to create.
	 */
	public static void createTable(String database, String path, String table) throws SQLException {
		JdbcConnection connection = null;
		try {
			connection = new JdbcConnection(DatabaseManager.getConnection(database, true));

			// prepare database creation script
			int offset = path.lastIndexOf(".");
			// Requires a dot in path; with none, lastIndexOf is -1 and substring throws, reported
			// as an SQLException.
			String changeLogFile = path.substring(0, offset) + "(" + table + ")" + path.substring(offset);  // e.g. dir/name(table).xml
			// The replacing accessor is used here so the per-table change log can carry the table
			// name parameter set below.
			Liquibase liquibase = new Liquibase(changeLogFile, new ReplacingClassLoaderResourceAccessor(), DatabaseFactory.getInstance().findCorrectDatabaseImplementation(connection));
			
			// inject parameters
			liquibase.setChangeLogParameter("table.name", table);
			
			// run migration maintenance
			liquibase.update((String)null);
		}
		catch (Exception e) {
			SQLException error = new SQLException();
			error.initCause(e);
			throw error;
		}
		finally {
			// we need to make sure this resource is closed
			if (connection != null) {
				try {
					connection.close();
				}
				catch (Exception ignore) {}
			}
		}
	}
	
	/**
	 * Closes all resources.
	 * @param result The ResultSet.
	 * @param statement The Statement.
	 * @param connection The Connection.
	 */
	public static void closeResources(ResultSet result, Statement statement, Connection connection) {
		// we need to make sure these resources get closed
		if (result != null) {
			// Closes in reverse order of creation, result then statement then connection, and each
			// failure is ignored so the rest still close.
			try {
				result.close();
			}
			catch (SQLException ignore) {}
		}
		if (statement != null) {
			try {
				statement.close();
			}
			catch (SQLException ignore) {}
		}
		if (connection != null) {
			try {
				connection.close();
			}
			catch (SQLException ignore) {}
		}
	}
	
}
