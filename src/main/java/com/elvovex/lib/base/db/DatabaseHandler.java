package com.elvovex.lib.base.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hands out the connections to one database. Within an {@link UberTransaction} of the calling
 * thread the connection is the transaction's.
 */
public abstract class DatabaseHandler {

	/**
	 * Returns a connection, to be closed after use.
	 * @param writable Indicates whether you want a r/w or only r connection.
	 */
	public Connection getConnection(boolean writable) throws SQLException {
		// Inside a begun transaction the writable flag is ignored, because the transaction's
		// connection is always opened writable so that every database shares one commit.
		UberTransaction transaction = TransactionManager.getActive();
		return (transaction != null) ? transaction.getConnection(this) : connect(writable);
	}

	/** Opens a new connection. */
	protected abstract Connection connect(boolean writable) throws SQLException;

	/** Closes the database. */
	public abstract void close() throws SQLException;

}
