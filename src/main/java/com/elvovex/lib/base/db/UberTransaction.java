package com.elvovex.lib.base.db;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One transaction over all databases that the thread uses between begin and commit (or
 * rollback): each database gets one connection without auto commit, which the DAOs' close leaves
 * open. A begin within a begun transaction joins it; the outermost commit commits.
 */
public class UberTransaction {

	/**
	 * The number of begin calls not yet matched by a commit.
	 */
	private int depth;
	/** The connections handed to the DAOs and the real ones behind them, by database. */
	private Map<DatabaseHandler, Connection> connections = new LinkedHashMap<DatabaseHandler, Connection>();
	private Map<DatabaseHandler, Connection> reals = new LinkedHashMap<DatabaseHandler, Connection>();

	UberTransaction() {
	}

	public void begin() {
		depth++;
		TransactionManager.setActive(this);
	}

	/** The transaction's connection to the given database. */
	Connection getConnection(DatabaseHandler handler) throws SQLException {
		Connection connection = connections.get(handler);
		if (connection == null) {
			// The connection is opened writable and without auto commit, so all work on this
			// database commits together.
			final Connection real = handler.connect(true);
			real.setAutoCommit(false);
			connection = (Connection)Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
				// DAOs close the connection after each use; ignoring that keeps the real
				// connection open until end.
				if (method.getName().equals("close")) {
					return null;  // closed at the end of the transaction
				}
				try {
					return method.invoke(real, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			});
			connections.put(handler, connection);
			reals.put(handler, real);
		}
		return connection;
	}

	public void commit() throws IOException {
		// Only the commit that brings depth back to zero commits; surplus commits do nothing.
		if ((depth > 0) && (--depth == 0)) {
			end(true);
		}
	}

	public void rollback() throws IOException {
		if (depth > 0) {
			// A rollback at any depth ends the whole transaction, so the outer commits that follow
			// do nothing.
			depth = 0;
			end(false);
		}
	}

	/** Rolls back and throws the given failure as an IOException. */
	public void rollback(Exception e) throws IOException {
		rollback();
		throw (e instanceof IOException) ? (IOException)e : new IOException(e);
	}

	/** Commits or rolls back each connection and closes it. */
	private void end(boolean commit) throws IOException {
		TransactionManager.setActive(null);
		SQLException error = null;
		for (Connection real : reals.values()) {
			try {
				try {
					// After a failure the remaining connections are rolled back, and only the last
					// error is thrown.
					if (commit && (error == null)) {
						real.commit();
					} else {
						real.rollback();
					}
					real.setAutoCommit(true);
				} finally {
					real.close();
				}
			} catch (SQLException e) {
				error = e;
			}
		}
		reals.clear();
		connections.clear();
		if (error != null) {
			throw new IOException(error);
		}
	}

}
