/*
 * Stores Rating records in one SQL table through JDBC. Each method opens its own connection from
 * DatabaseManager, runs one prepared statement and hands the result, statement and connection to
 * closeResources in a finally block. setup must run first so that the table named by the table
 * field exists. Reads rebuild Rating objects column by column; except in get(Account) and
 * list(AccountList), the attached Account carries only the stored id and a null name. Every
 * failure, checked or not, is rethrown as an IOException with the original exception as its cause,
 * so callers handle a single exception type.
 */
package com.elvovex.lib.data.score.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.data.score.model.Rating;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.data.score.store.RatingDao;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Store for Rating objects using a SQL back-end with JDBC.
 * 
 */
public class RatingSqlDao implements RatingDao {
	
	/**
	 * Database name passed to DatabaseManager on every connection request; it is set once, in the
	 * constructor.
	 */
	private String database;
	/**
	 * Table name, concatenated into each SQL string instead of being bound as a parameter, because
	 * JDBC placeholders can only stand for values.
	 */
	private String table;

	public RatingSqlDao(String database) {
		// Defaults the table name to t_rating.
		this(database, "t_rating");
	}

	public RatingSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	@Override
	public void setup() throws IOException {
		// create the table
		try {
			// create table using the Liquibase change log
			String descriptor = getClass().getPackage().getName().replace('.', '/') + "/rating.xml";
			// The descriptor is a resource path built from this class's package, here
			// com/elvovex/lib/data/score/store/sql/rating.xml. The table name is passed with it so
			// the same descriptor can also serve a non-default table.
			DatabaseManager.createTable(database, descriptor, table);
		} catch (SQLException e) {
			// The new IOException has no message and keeps the SQLException as its cause; the cast
			// is needed because initCause returns Throwable.
			throw (IOException) new IOException().initCause(e);
		}
	}

	public String table() {
		return table;
	}

	/**
	 * Has two insert paths. A positive id is written as given; otherwise the id column is left out
	 * and the database's generated key is read back into the object. For example, a new Rating
	 * with id 0 takes the second branch, and if the database assigns 17 it returns with getId() ==
	 * 17. The account must be set in both branches, since its id is read.
	 */
	@Override
	public void create(Rating object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection
			connection = DatabaseManager.getConnection(this.database, true);
			
			// insert data (create id if not yet set, otherwise insert the object)
			if (object.getId() > 0) {
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, account, rating, volatility, competitions ) VALUES (?, ?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				statement.setLong(2, object.getAccount().getId());
				statement.setDouble(3, object.getRating());
				statement.setDouble(4, object.getVolatility());
				statement.setInt(5, object.getCompetitions());
				// execute
				statement.executeUpdate();
			} else {
				statement = connection.prepareStatement("INSERT INTO " + table() + " (account, rating, volatility, competitions ) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setLong(1, object.getAccount().getId());
				statement.setDouble(2, object.getRating());
				statement.setDouble(3, object.getVolatility());
				statement.setInt(4, object.getCompetitions());
				// execute
				statement.executeUpdate();
				// extract id
				result = statement.getGeneratedKeys();
				// If no key row comes back, next() returns false and the getLong that follows
				// fails, which surfaces as the IOException below.
				result.next();
				object.setId(result.getLong(1));
			}
		} catch (Exception e) {
			// Catching Exception also wraps runtime errors, such as a null account, into the
			// IOException.
			throw (IOException) new IOException().initCause(e);
		} finally {
			// On the explicit-id path result is still null, but it is passed here anyway along
			// with the statement and connection.
			DatabaseManager.closeResources(result, statement, connection);
		}
		
	}

	/**
	 * Overwrites all four data columns of the row with a matching id, so the Rating passed in must
	 * be fully populated. The affected-row count is ignored: an id with no row changes nothing and
	 * raises nothing.
	 */
	@Override
	public void update(Rating object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// get connection
			connection = DatabaseManager.getConnection(this.database, true);
			
			// update data
			statement = connection.prepareStatement("UPDATE " + table() + " SET account = ?, rating = ?, volatility = ?, competitions = ? WHERE id = ?");
			statement.setLong(1, object.getAccount().getId());
			statement.setDouble(2, object.getRating());
			statement.setDouble(3, object.getVolatility());
			statement.setInt(4, object.getCompetitions());
			statement.setLong(5, object.getId());
			// execute
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// No result set is opened here, hence the null first argument.
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	/**
	 * Deletes by id only; no other field of the argument is read.
	 */
	@Override
	public void remove(Rating object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// get connection
			connection = DatabaseManager.getConnection(this.database, true);
			
			// remove data
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			statement.setLong(1, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	/**
	 * Deletes every row but keeps the table itself.
	 */
	@Override
	public void clear() throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// get connection
			connection = DatabaseManager.getConnection(this.database, true);
			
			// clear data
			statement = connection.prepareStatement("DELETE FROM " + table());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	/**
	 * Returns null when no row has this id. The object's id comes from the argument, not from the
	 * row.
	 */
	@Override
	public Rating get(long id) throws IOException {
		Rating object = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection
			connection = DatabaseManager.getConnection(this.database, false);
			
			// extract data
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			if (result.next()) {
				object = new Rating();
				object.setId(id);
				// fetch reference to account (no name)
				object.setAccount(new Account(result.getLong("account"), null));
				object.setRating(result.getDouble("rating"));
				object.setVolatility(result.getDouble("volatility"));
				object.setCompetitions(result.getInt("competitions"));
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
		return object;
	}

	/**
	 * If several rows share the account, only the first row returned is used, and with no ORDER BY
	 * the database decides which one that is. The caller's own Account object is attached, so its
	 * name is kept.
	 */
	@Override
	public Rating get(Account account) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection
			connection = DatabaseManager.getConnection(this.database, false);
			
			// extract data
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE account = ?");
			statement.setLong(1, account.getId());
			result = statement.executeQuery();
			if (result.next()) {
				Rating object = new Rating();
				object.setId(result.getLong("id"));
				object.setAccount(account);
				object.setRating(result.getDouble("rating"));
				object.setVolatility(result.getDouble("volatility"));
				object.setCompetitions(result.getInt("competitions"));
				return object;
			} else {
				return null;
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}	
	}

	/**
	 * Ids with no matching row are simply absent from the result, and rows come back in the
	 * database's order, not the order of the ids.
	 */
	@Override
	public RatingList list(LongList ids) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection
			connection = DatabaseManager.getConnection(this.database, false);
			
			// extract data
			RatingList list = new RatingList();
		
			// fetch only if we have a list
			if (ids.size() > 0) {
				// create parameterized query
				StringBuilder paramstr = new StringBuilder();
				// at least one ?
				paramstr.append('?');
				// create more as needed
				for (int i=1; i<ids.size(); i++) {
					// Builds one comma-separated placeholder per id, so three ids give ?,?,?. An
					// empty list skips this whole branch and returns an empty RatingList without
					// querying, since IN () is not valid SQL.
					paramstr.append(',').append('?');
				}
			
				// query
				statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id IN (" + paramstr.toString() + ")");
				for (int i=0; i<ids.size(); i++) {
					// JDBC parameter indexes start at 1, so element i binds to index i + 1.
					statement.setLong(i + 1, ids.get(i));
				}
				result = statement.executeQuery();
				while (result.next()) {
					Rating object = new Rating();
					object.setId(result.getLong("id"));
					// fetch reference to account (no name)
					object.setAccount(new Account(result.getLong("account"), null));
					object.setRating(result.getDouble("rating"));
					object.setVolatility(result.getDouble("volatility"));
					object.setCompetitions(result.getInt("competitions"));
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

	/**
	 * Runs the same IN query as list(LongList) but on the account column. Each row's Account is
	 * looked up in the argument by the row's account id, so the returned ratings share the
	 * caller's Account objects instead of bare id-only ones.
	 */
	@Override
	public RatingList list(AccountList accounts) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection
			connection = DatabaseManager.getConnection(this.database, false);
			
			// extract data
			RatingList list = new RatingList();
		
			// extract only if we have a list
			if (accounts.size() > 0) {
				// create parameterized query
				StringBuilder paramstr = new StringBuilder();
				// at least one ?
				paramstr.append('?');
				// create more as needed
				for (int i=1; i<accounts.size(); i++) {
					// Two accounts give ?,? here; an empty account list never reaches this point
					// and produces an empty RatingList.
					paramstr.append(',').append('?');
				}
			
				// query
				statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE account IN (" + paramstr.toString() + ")");
				for (int i=0; i<accounts.size(); i++) {
					statement.setLong(i + 1, accounts.get(i).getId());
				}
				result = statement.executeQuery();
				while (result.next()) {
					Rating object = new Rating();
					object.setId(result.getLong("id"));
					// fetch reference to account (from account list)
					object.setAccount(accounts.getAccount(result.getLong("account")));
					object.setRating(result.getDouble("rating"));
					object.setVolatility(result.getDouble("volatility"));
					object.setCompetitions(result.getInt("competitions"));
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

	/**
	 * Returns one page of ratings from highest to lowest, skipping start rows and returning at
	 * most limit. Equal ratings have no tie-break, so their order across pages is left to the
	 * database.
	 */
	@Override
	public RatingList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection
			connection = DatabaseManager.getConnection(this.database, false);
			
			// extract data
			RatingList list = new RatingList();
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY rating DESC LIMIT ? OFFSET ?");
			// The limit is capped at Integer.MAX_VALUE, so passing Long.MAX_VALUE binds
			// 2147483647; start is bound unchanged.
			statement.setLong(1, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			while (result.next()) {
				Rating object = new Rating();
				object.setId(result.getLong("id"));
				// fetch reference to account (no name)
				object.setAccount(new Account(result.getLong("account"), null));
				object.setRating(result.getDouble("rating"));
				object.setVolatility(result.getDouble("volatility"));
				object.setCompetitions(result.getInt("competitions"));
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
			// get connection
			connection = DatabaseManager.getConnection(this.database, false);
			
			// extract data
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			// count(id) counts the rows with a non-null id. The aggregate always yields exactly
			// one row, which is why next() is called without checking its result.
			result.next();
			return result.getLong("size");
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

}
