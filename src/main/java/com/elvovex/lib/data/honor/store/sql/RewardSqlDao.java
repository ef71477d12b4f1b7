/*
 * Stores Reward rows, each linking an account id and an award id with a count, in one SQL table
 * (t_reward unless another name is given), opening a DatabaseManager connection per call and
 * releasing it in a finally block. Only the ids of the linked Account and Award are written. On
 * reads those objects come either from the caller's arguments or are built fresh from the stored
 * id alone. Rewards can be fetched by id or by account and award, and paged per account by id or
 * per award by highest count, each page type with a matching count query. Every failure reaches
 * callers as an IOException carrying its cause.
 */
package com.elvovex.lib.data.honor.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.data.honor.model.Award;
import com.elvovex.lib.data.honor.model.Reward;
import com.elvovex.lib.data.honor.model.RewardList;
import com.elvovex.lib.data.honor.store.RewardDao;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * SQL-based implementation of the RewardDao.
 */
public class RewardSqlDao implements RewardDao {

	/**
	 * Database name passed to DatabaseManager for every connection and for table creation.
	 */
	private String database;
	/**
	 * Concatenated directly into every SQL string, so it must be a valid table identifier.
	 */
	private String table;
	
	public RewardSqlDao(String database) {
		this(database, "t_reward");
	}
	
	public RewardSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	@Override
	public void setup() throws IOException {
		// Builds the resource path from this class's package, giving
		// com/elvovex/lib/data/honor/store/sql/reward.xml, and creates the table under the name in
		// table.
		try {
			// install our table in the db
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/reward.xml", table);
		} catch (SQLException e) {
			throw (IOException) new IOException().initCause(e);
		}
	}
	
	public String table() {
		return table;
	}
	
	/**
	 * Inserts without checking for an existing row with the same account and award, so repeated
	 * calls can create duplicates; account and award must be non-null because their ids are read.
	 */
	@Override
	public void create(Reward object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, true);
			
			int index;
			
			// An id above zero is inserted as given; otherwise the database assigns one and it is
			// read back below.
			if (object.getId() > 0) {
				// use the given ID
				sql = "INSERT INTO " + table() + " (id, account, award, count " + ") VALUES (?, ?, ?, ?" + ")";
				statement = connection.prepareStatement(sql);
				index = 1;
				statement.setLong(index++, object.getId());
			} else {
				// auto-incrementing ID
				sql = "INSERT INTO " + table() + " (account, award, count " + ") VALUES (?, ?, ?" + ")";
				// Generated keys are requested only here, because only this path reads the new id
				// afterwards.
				statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				index = 1;
			}			
			// index starts at 2 after an explicit id and at 1 otherwise: id 9 puts account, award
			// and count at 2 to 4, id 0 puts them at 1 to 3.
			statement.setLong(index++, object.getAccount().getId());
			statement.setLong(index++, object.getAward().getId());
			statement.setLong(index++, object.getCount());
			statement.executeUpdate();
			
			// getId is still the caller's original value here, since setId runs only inside this
			// block.
			if (object.getId() <= 0) {
				// set the ID
				result = statement.getGeneratedKeys();
				result.next();
				object.setId(result.getLong(1));
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Rewrites account, award and count for the row with this id; a missing row changes nothing
	 * and raises no error, as the update count is not examined.
	 */
	@Override
	public void update(Reward object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, true);

			int index;
			sql = "UPDATE " + table() + " SET account = ?, award = ?, count = ? WHERE id = ?";
			statement = connection.prepareStatement(sql);
			index = 1;			
			statement.setLong(index++, object.getAccount().getId());
			statement.setLong(index++, object.getAward().getId());
			statement.setLong(index++, object.getCount());
			statement.setLong(index++, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	/**
	 * Deletes by id only; the account, award and count on the object are ignored.
	 */
	@Override
	public void remove(Reward object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, true);
			
			// we  just let the object die off in db
			sql = "DELETE FROM " + table() + " WHERE id = ?";
			statement = connection.prepareStatement(sql);
			statement.setLong(1, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}
	
	/**
	 * Removes every reward row in the table, for all accounts and awards.
	 */
	@Override
	public void clear() throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, true);

			// we just let all objects die off in db
			sql = "DELETE FROM " + table();
			statement = connection.prepareStatement(sql);
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	/**
	 * Returns null when no row has this id; otherwise the result carries the parameter as its id.
	 */
	@Override
	public Reward get(long id) throws IOException {
		Reward object = null;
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
				return object;	
			}
			
			// construct the object
			object = new Reward();
			object.setId(id);
			// Account and Award are built from the stored ids with null as the second constructor
			// argument; they are not loaded from their own tables.
			object.setAccount(new Account(result.getLong("account"), null));
			object.setAward(new Award(result.getLong("award"), null));
			object.setCount(result.getLong("count"));
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
		return object;
	}
	
	/**
	 * Uses the first matching row and puts the caller's own account and award instances on the
	 * result, so it shares them.
	 */
	@Override
	public Reward get(Account account, Award award) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);
			
			// do a select...
			sql = "SELECT * FROM " + table() + " WHERE account = ? AND award = ?";
			statement = connection.prepareStatement(sql);
			int index = 1;
			// Both arguments must be non-null because their ids are read; a null fails inside the
			// try and surfaces as an IOException.
			statement.setLong(index++, account.getId());
			statement.setLong(index++, award.getId());
			result = statement.executeQuery();
			if (!result.next()) {
				// nothing found!
				return null;	
			}
			
			// construct the object
			Reward object = new Reward();
			object.setId(result.getLong("id"));
			object.setAccount(account);
			object.setAward(award);
			object.setCount(result.getLong("count"));
			
			return object;			
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public RewardList list(Account account, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);

			RewardList list = new RewardList();
			int index;

			// do a select...
			sql = "SELECT * FROM " + table() + " WHERE account = ? ORDER BY id ASC LIMIT ? OFFSET ?";
			// Pages one account's rewards by ascending id, with start as the rows skipped and
			// limit as the most returned.
			statement = connection.prepareStatement(sql);
			index = 1;
			statement.setLong(index++, account.getId());
			// Limits above Integer.MAX_VALUE are clamped, so Long.MAX_VALUE becomes 2147483647.
			statement.setLong(index++, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);
			statement.setLong(index++, start);
			result = statement.executeQuery();
			while (result.next()) {
				// construct the object
				Reward object = new Reward();
				object.setId(result.getLong("id"));
				object.setAccount(account);
				// Each reward shares the caller's account, but its Award is built from the stored
				// id alone.
				object.setAward(new Award(result.getLong("award"), null));
				object.setCount(result.getLong("count"));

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
	public long size(Account account) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);

			// do a select...
			sql = "SELECT count(id) AS size FROM " + table() + " WHERE account = ? ";
			// Counts the same rows that list(Account, ...) pages through, so callers can work out
			// the number of pages.
			statement = connection.prepareStatement(sql);
			int index = 1;
			statement.setLong(index++, account.getId());
			result = statement.executeQuery();
			// A count with no GROUP BY always returns one row, even for an account with no
			// rewards, so next() is not checked.
			result.next();

			// return the size
			return result.getLong("size");
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public RewardList list(Award award, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);

			RewardList list = new RewardList();
			int index;

			// do a select...
			sql = "SELECT * FROM " + table() + " WHERE award = ? ORDER BY count DESC LIMIT ? OFFSET ?";
			// Orders by count descending, so the first page holds the largest counts; rows with
			// equal counts have no fixed order and may move between pages.
			statement = connection.prepareStatement(sql);
			index = 1;
			statement.setLong(index++, award.getId());
			// Same clamping as the other pages: a limit above Integer.MAX_VALUE is bound as
			// 2147483647.
			statement.setLong(index++, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);
			statement.setLong(index++, start);
			result = statement.executeQuery();
			while (result.next()) {
				// construct the object
				Reward object = new Reward();
				object.setId(result.getLong("id"));
				// The Account is built from the stored id only, while the caller's award instance
				// is shared by every reward in the list.
				object.setAccount(new Account(result.getLong("account"), null));
				object.setAward(award);
				object.setCount(result.getLong("count"));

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
	public long size(Award award) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		String sql;
		try {
			// connect
			connection = DatabaseManager.getConnection(database, false);

			// do a select...
			sql = "SELECT count(id) AS size FROM " + table() + " WHERE award = ? ";
			// Counts the rows that list(Award, ...) pages through, for working out page totals.
			statement = connection.prepareStatement(sql);
			int index = 1;
			statement.setLong(index++, award.getId());
			result = statement.executeQuery();
			// Always one row from the aggregate, so next() is called without checking its result.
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
