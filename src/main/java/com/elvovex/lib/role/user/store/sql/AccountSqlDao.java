package com.elvovex.lib.role.user.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.math.crypto.HashManager;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.store.AccountDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The account DAO implementation using SQL.
 * 
 */
public class AccountSqlDao implements AccountDao {

	private String database;
	private String table;

	/**
	 * Uses the default table name "t_account".
	 */
	public AccountSqlDao(String database) {
		this(database, "t_account");
	}
	
	/**
	 * The table name is concatenated into each SQL string rather than bound as a parameter, so it
	 * must be a plain identifier.
	 */
	public AccountSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	/**
	 * Creates the account table from the "account.xml" schema that sits next to this class. The
	 * created table takes the name from table(), not "account".
	 */
	public void setup() throws IOException {
		try {
			// create the table from the schema file
			String changeLog = "account";
			// Builds a resource path from the package name, e.g.
			// "com/elvovex/lib/role/user/store/sql/account.xml".
			String file = this.getClass().getPackage().getName().replace('.', '/') + "/" + changeLog + ".xml";
			DatabaseManager.createTable(database, file, table());
		} catch (SQLException e) {
			// Converts the SQLException to an IOException to match the DAO signature. The original
			// is kept as the cause.
			throw (IOException) new IOException().initCause(e);
		}
	}

	public String table() {
		return table;
	}

	/**
	 * Inserts the account. An ID above zero is stored as given; otherwise the database assigns one
	 * and it is written back into the object.
	 */
	@Override
	public void create(Account object) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, true);
			
			// check if username is taken but case insensitive (warning: could potentially not work with non-utf8 character sets!!)
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(username) = ?");
			// The username is lower-cased on both sides, so "Bob" and "bob" count as the same
			// name. This check and the insert are separate statements, not one atomic step.
			statement.setString(1, object.getName().toLowerCase());
			set = statement.executeQuery();
			// Any matching row means the name is taken. The IllegalArgumentException is caught
			// below and rethrown as an IOException.
			if (set.next()) {
				// error: name is taken
				throw new IllegalArgumentException("error.UsernameAlreadyTaken[i18n]: The username is already taken.");
			}

			// perform insert
			if (object.getId() > 0) {
				// assign object to given ID
				String query = "INSERT INTO " + table() + " (id, username ) VALUES (?, ?)";
				// Plain prepare, because the ID is supplied by the caller and no generated key is
				// needed.
				statement = connection.prepareStatement(query);
				int i = 1;  // column set starts from 1
				statement.setLong(i++, object.getId());
				statement.setString(i++, object.getUsername());
				//... just executed below ...
			} else {
				// assign next available ID
				String query = "INSERT INTO " + table() + " (username ) VALUES (?)";
				// RETURN_GENERATED_KEYS is required here; without it getGeneratedKeys() below
				// would have no key to return.
				statement = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
				int i = 1;  // column set starts from 1
				statement.setString(i++, object.getUsername());
				//... just executed below ...
			}

			// execute
			statement.executeUpdate();
			
			// assign generated ID if desired
			if (object.getId() < 1) {
				// did create, retrieve generated key
				set = statement.getGeneratedKeys();
				// Reads the first column of the single generated-key row as the new ID.
				set.next();
				long id = set.getLong(1);
				object.setId(id);
			}
			
		} catch (Exception e) {
			// Every failure, including a taken name, reaches the caller as an IOException whose
			// cause holds the original exception.
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(set, statement, connection);
		}
	}

	/**
	 * Renames the account with the given ID. The row that already holds the name is allowed to
	 * keep it, so re-saving an unchanged name succeeds.
	 */
	@Override
	public void update(Account object) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, true);

			// check if username is taken but case insensitive (warning: could potentially not work with non-utf8 character sets!!)
			statement = connection.prepareStatement("SELECT id FROM " + table() + " WHERE LOWER(username) = ?");
			// Same lower-cased match as create(), so a case-only rename of one's own name passes,
			// but taking another account's name in a different case fails.
			statement.setString(1, object.getName().toLowerCase());
			set = statement.executeQuery();
			// Only the first matching row is checked. A different ID there is treated as a clash.
			if (set.next()) {
				// there's already a user with that name: does it belong to this ID?
				if (set.getLong("id") != object.getId()) {
					// error: name is taken
					throw new IllegalArgumentException("error.UsernameAlreadyTaken[i18n]: The username is already taken.");
				}
			}
			
			// perform update
			String query = "UPDATE " + table() + " SET username = ? WHERE id = ?";
			statement = connection.prepareStatement(query);
			int i = 1;  // column set starts from 1
			statement.setString(i++, object.getUsername());
			// The ID is bound last because it fills the WHERE placeholder. If no row has this ID,
			// nothing is changed and no error is raised.
			statement.setLong(i++, object.getId());
			//... just executed below ...

			// execute
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(set, statement, connection);
		}
	}

	/**
	 * Deletes by ID only. The other fields of the object are ignored, and an unknown ID deletes
	 * nothing.
	 */
	@Override
	public void remove(Account object) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, true);
			
			// perform remove
			String query = "DELETE FROM " + table() + " WHERE id = ?";
			statement = connection.prepareStatement(query);
			statement.setLong(1, object.getId());
			
			// execute
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	/**
	 * Returns null when no row has this ID. The read-only flag passed to getConnection is false
	 * here, unlike the writing methods.
	 */
	@Override
	public Account get(long id) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, false);
			
			// perform new query
			String query = "SELECT * FROM " + table() + " WHERE id = ?";
			statement = connection.prepareStatement(query);
			statement.setLong(1, id);

			// execute
			set = statement.executeQuery();
			if (set.next()) {
				Account account = new Account();
				// Reuses the requested ID instead of reading the id column back.
				account.setId(id);
				account.setUsername(set.getString("username"));
				return account;
			}
			return null;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(set, statement, connection);
		}
	}

	/**
	 * Looks up by username ignoring case. Returns null when there is no match, and only the first
	 * row when several match. A null username throws at toLowerCase and surfaces as an
	 * IOException.
	 */
	@Override
	public Account get(String username) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, false);

			// perform new query (warning: could potentially not work with non-utf8 character sets!!)
			String query = "SELECT * FROM " + table() + " WHERE LOWER(username) = ?";
			statement = connection.prepareStatement(query);
			statement.setString(1, username.toLowerCase());

			// execute
			set = statement.executeQuery();
			if (set.next()) {
				Account account = new Account();
				account.setId(set.getLong("id"));
				account.setUsername(set.getString("username"));
				return account;
			}
			return null;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(set, statement, connection);
		}
	}

	/**
	 * Fetches the accounts for the given IDs. Result order follows the database, not the list, and
	 * missing IDs are simply absent.
	 */
	@Override
	public AccountList list(LongList ids) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, false);
			AccountList list = new AccountList();

			// sanity check
			if (ids.size() > 0) {
				// create sql statement
				StringBuilder buffer = new StringBuilder();
				// Builds one placeholder per ID, e.g. three IDs give "?,?,?".
				buffer.append('?');
				for (int i = 1; i < ids.size(); i++) {
					buffer.append(',').append('?');
				}
				String query = "SELECT * FROM " + table() + " WHERE id IN (" + buffer.toString() + ")";
				statement = connection.prepareStatement(query);

				// fill in the ID values
				for (int i = 0; i < ids.size(); i++) {
					// JDBC parameters are 1-based, so list index i binds to placeholder i + 1.
					statement.setLong(i + 1, ids.get(i));
				}

				// execute
				set = statement.executeQuery();
				while (set.next()) {
					Account account = new Account();
					account.setId(set.getLong("id"));
					account.setUsername(set.getString("username"));
					list.add(account);
				}
			}

			return list;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(set, statement, connection);
		}
	}

	/**
	 * Same as the ID variant, but names are matched case-insensitively. Each input name is
	 * lower-cased before binding.
	 */
	@Override
	public AccountList list(StringList usernames) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, false);
			AccountList list = new AccountList();
			
			// sanity check
			if (usernames.size() > 0) {
				// create sql statement
				StringBuilder buffer = new StringBuilder();
				buffer.append('?');
				for (int i = 1; i < usernames.size(); i++) {
					buffer.append(',').append('?');
				}
				// warning: could potentially not work with non-utf8 character sets!!
				String query = "SELECT * FROM " + table() + " WHERE LOWER(username) IN (" + buffer.toString() + ")";
				statement = connection.prepareStatement(query);
				
				// fill in the username values (all lower case)
				for (int i = 0; i < usernames.size(); i++) {
					statement.setString(i + 1, usernames.get(i).toLowerCase());
				}

				// execute
				set = statement.executeQuery();
				while (set.next()) {
					Account account = new Account();
					account.setId(set.getLong("id"));
					account.setUsername(set.getString("username"));
					list.add(account);
				}
			}
			
			return list;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(set, statement, connection);
		}
	}

	/**
	 * Returns up to limit accounts, skipping start rows, in ascending ID order so that pages stay
	 * stable. For example, start 20 and limit 10 gives rows 21 to 30.
	 */
	@Override
	public AccountList list(long start, long limit) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, false);
			AccountList list = new AccountList();

			// perform new query
			String query = "SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?";
			statement = connection.prepareStatement(query);
			// LIMIT comes first in the SQL, so limit binds to parameter 1 and start to parameter
			// 2.
			statement.setLong(1, limit);
			statement.setLong(2, start);  // offset
			
			// execute
			set = statement.executeQuery();
			while (set.next()) {
				Account account = new Account();
				account.setId(set.getLong("id"));
				account.setUsername(set.getString("username"));
				list.add(account);
			}
			return list;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(set, statement, connection);
		}
	}

	/**
	 * Total number of account rows.
	 */
	@Override
	public long size() throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, false);
			
			// perform size query
			String query = "SELECT count(id) AS size FROM " + table();
			statement = connection.prepareStatement(query);
			
			// execute
			set = statement.executeQuery();
			
			// get result
			set.next();
			// count always returns exactly one row, so next() does not need checking.
			return set.getLong("size");
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(set, statement, connection);
		}
	}

	/**
	 * True only when a row with this ID exists and its stored userpass equals the given password
	 * exactly. A null password matches only a null userpass. An unknown ID gives false.
	 */
	@Override
	public boolean valid(long id, String password) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, false);
			
			// perform lookup query
			String query = "SELECT userpass FROM " + table() + " WHERE id = ?";
			statement = connection.prepareStatement(query);
			statement.setLong(1, id);
			
			// execute
			set = statement.executeQuery();
			boolean valid = false;
			if (set.next()) {
				// no userpass defined for the user: ONLY matches if null password
				if ((password == null) && (set.getString("userpass") == null)) {
					// no password defined
					valid = true;
				} else {
					// matches?
					String userpass = set.getString("userpass");
					// Null-safe comparison; a stored null never equals a non-null password.
					valid = userpass != null && userpass.equals(password);
				}
			}
			return valid;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(set, statement, connection);
		}
	}

	/**
	 * Stores the hashed password. A null password clears userpass, which valid() then accepts only
	 * with a null password.
	 */
	@Override
	public void change(long id, String password) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, true);
			
			// perform update query
			String query = "UPDATE " + table() + " SET userpass = ? WHERE id = ?";
			statement = connection.prepareStatement(query);
			// The hash uses the ID as its salt, so the row ID must be known before calling this
			// method.
			statement.setString(1, password == null ? null : encrypt(id, password));
			statement.setLong(2, id);
			
			// execute
			statement.executeUpdate();
			//... nothing to do for result ...
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(null, statement, connection);
		}
	}
	
	/**
	 * Hashes the password to Base64 with the ID as salt, so equal passwords on different accounts
	 * produce different hashes.
	 */
	@Override
	public String encrypt(long id, String userpass) throws IOException {
		try {
			// hash string: use ID as salt
			return HashManager.hashStringToBase64(userpass, id);  
		} catch (Exception e2) {
			// hashing failed
			throw new RuntimeException("Password encryption is broken.");
		}
	}

}
