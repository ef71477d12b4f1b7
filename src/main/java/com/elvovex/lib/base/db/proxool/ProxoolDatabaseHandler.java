package com.elvovex.lib.base.db.proxool;

import com.elvovex.lib.base.db.DatabaseHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;

/**
 * A database handler with Proxool connection pools: one pool for writing and, where the readable
 * URL differs, one for reading.
 */
public class ProxoolDatabaseHandler extends DatabaseHandler {

	private String writableAlias;
	private String readableAlias;

	/**
	 * Registers the pools.
	 * @param alias The pool name.
	 * @param driver The JDBC driver class.
	 * @param writableURL The JDBC URL for r/w connections.
	 * @param readableURL The JDBC URL for read only connections.
	 * @param user The database user.
	 * @param password The user's password.
	 */
	public ProxoolDatabaseHandler(String alias, String driver, String writableURL, String readableURL, String user, String password) throws SQLException {
		try {
			// Loads the Proxool driver so DriverManager resolves the "proxool." URLs used here and
			// in connect.
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
			Properties info = new Properties();
			info.setProperty("user", user);
			info.setProperty("password", password);
			writableAlias = alias;
			ProxoolFacade.registerConnectionPool("proxool." + writableAlias + ":" + driver + ":" + writableURL, info);
			// With equal URLs both aliases name the one pool, so read connections come from the
			// writing pool and close removes it only once.
			readableAlias = writableAlias;
			if (!writableURL.equals(readableURL)) {
				readableAlias = alias + "-read";
				ProxoolFacade.registerConnectionPool("proxool." + readableAlias + ":" + driver + ":" + readableURL, info);
			}
		} catch (ClassNotFoundException | ProxoolException e) {
			// Driver and pool failures surface as SQLException, which is the type the constructor
			// declares.
			throw new SQLException(e);
		}
	}

	@Override
	protected Connection connect(boolean writable) throws SQLException {
		return DriverManager.getConnection("proxool." + (writable ? writableAlias : readableAlias));
	}

	@Override
	public void close() throws SQLException {
		try {
			ProxoolFacade.removeConnectionPool(writableAlias);
			if (!readableAlias.equals(writableAlias)) {
				ProxoolFacade.removeConnectionPool(readableAlias);
			}
		} catch (ProxoolException e) {
			throw new SQLException(e);
		}
	}

}
