/*
 * Stores Ranking records (id, account id, rank) in one SQL table and reads them back. Every method
 * gets a connection from DatabaseManager, runs one prepared statement, wraps any failure in an
 * IOException with the original as its cause, and closes what it opened in finally. Writes ask for
 * a connection with true and reads with false. Reads rebuild each Account from its stored id only.
 * setup must have created the table before the other methods can work.
 */
package com.elvovex.lib.data.score.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.data.score.model.Ranking;
import com.elvovex.lib.data.score.model.RankingList;
import com.elvovex.lib.data.score.store.RankingDao;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class RankingSqlDao implements RankingDao {
	
	/**
	 * Name handed to DatabaseManager for every connection.
	 */
	private String database;
	/**
	 * Concatenated into every SQL statement, so it must be a valid table name.
	 */
	private String table;
	
	public RankingSqlDao(String database) {
		// Uses "t_ranking" when no table name is given.
		this(database, "t_ranking");	
	}
	
	public RankingSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	@Override
	public void setup() throws IOException {
		try {
			// The resource path is the package name with dots turned into slashes plus
			// "/ranking.xml", here com/elvovex/lib/data/score/store/sql/ranking.xml.
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/ranking.xml", table);
		} catch (SQLException e) {
			// initCause returns Throwable, so the result is cast back to IOException.
			throw (IOException) new IOException().initCause(e);
		}
	}
	
	public String table() {
		return table;
	}

	@Override
	public void create(Ranking object) throws IOException {
		Connection connection = null; 
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, true);

			// use the key of the object to store or if not set, create one
			if (object.getId() > 0) {
				// An id above zero is written as given.
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, account, rank ) VALUES (?, ?, ?)");
				statement.setLong(1, object.getId());
				statement.setLong(2, object.getAccount().getId());
				statement.setLong(3, object.getRank());
				
				statement.executeUpdate();
				
			} else {
				// With no id set, the database generates the key, which is read back into the
				// object.
				statement = connection.prepareStatement("INSERT INTO " + table() + " (account, rank ) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setLong(1, object.getAccount().getId());
				statement.setLong(2, object.getRank());
				
				statement.executeUpdate();

				result = statement.getGeneratedKeys();
				// Assumes the insert returned exactly one generated key row.
				result.next();
				object.setId(result.getLong(1));
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// result is still null on the explicit-id branch and is passed as is.
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void update(Ranking object) throws IOException {
		Connection connection = null; 
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			
			// Rewrites account and rank of the row with this id; if no row matches, nothing
			// changes and no error is raised, since the update count is ignored.
			statement = connection.prepareStatement("UPDATE " + table() + " SET account = ?, rank = ? WHERE id = ?");
			statement.setLong(1, object.getAccount().getId());
			statement.setLong(2, object.getRank());
			statement.setLong(3, object.getId());
			
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}	
	}

	@Override
	public void remove(Ranking object) throws IOException {
		Connection connection = null; 
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			
			// Only the id matters; account and rank of the object are not checked.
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
	public void insert(RankingList objects) throws IOException {
		Connection connection = null; 
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, true);

			// Ids of the given objects are ignored and the generated keys are not read back, so
			// the objects keep their old ids.
			statement = connection.prepareStatement("INSERT INTO " + table() + " (account, rank ) VALUES (?, ?)");
			
			for (int i = 0; i < objects.size(); i++) {
				// store the next object in the collection for batch insertion
				Ranking object = objects.get(i);
				statement.setLong(1, object.getAccount().getId());
				statement.setLong(2, object.getRank());
				statement.addBatch();
			}
			// All rows go in one batch; an empty list sends an empty batch.
			statement.executeBatch();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// result is never assigned here and stays null.
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void clear() throws IOException {
		Connection connection = null; 
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);

			// Deletes every row in the table.
			statement = connection.prepareStatement("DELETE FROM " + table());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}		
	}

	@Override
	public Ranking get(long id) throws IOException {
		Ranking object = null;
		Connection connection = null; 
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
		
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
		
			result = statement.executeQuery();
		
			// Leaves object null, and so returns null, when no row has this id.
			if (result.next()) {
				object = new Ranking();
				object.setId(id);
				// Account carries only its id; the second constructor argument is null.
				object.setAccount(new Account(result.getLong("account"), null));
				object.setRank(result.getLong("rank"));
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
		return object;		
	}

	@Override
	public Ranking get(Account account) throws IOException {
		Connection connection = null; 
		PreparedStatement statement = null;
		ResultSet result = null;
		Ranking ranking;
		try {
			connection = DatabaseManager.getConnection(database, false);
		
			// With no ORDER BY, if several rows share this account the first row the database
			// returns is used.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE account = ?");
			statement.setLong(1, account.getId());
		
			result = statement.executeQuery();
		
			if (result.next()) {
				ranking = new Ranking();
				ranking.setId(result.getLong("id"));
				// Reuses the caller's Account object instead of building a new one.
				ranking.setAccount(account);
				ranking.setRank(result.getLong("rank"));
			} else {
				// Returning here still runs the finally block and closes the resources.
				return null;
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
		return ranking;			
	}

	@Override
	public RankingList list(long start, long limit) throws IOException {
		Connection connection = null; 
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			RankingList list = new RankingList();
			// Ordering by id keeps pages stable between calls.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			// Clamps the limit, so Long.MAX_VALUE becomes 2147483647; start goes in as the offset
			// unchanged.
			statement.setLong(1, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);
			statement.setLong(2, start);

			result = statement.executeQuery();
		
			while (result.next()) {
				Ranking object = new Ranking();
				object.setId(result.getLong("id"));
				object.setAccount(new Account(result.getLong("account"), null));
				object.setRank(result.getLong("rank"));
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
			// count(id) counts rows whose id is not null.
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			// An aggregate query always yields one row, so next() is not checked.
			result.next();
			return result.getLong("size");
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

}
