/*
 * Stores a counter per id in an SQL table, with create, update, delete, increment, decrement,
 * lookup and paging. Each method opens its own connection through DatabaseManager and runs one
 * prepared statement against the table chosen at construction. It closes its resources in a
 * finally block. Any failure, including runtime exceptions, is rethrown as an IOException with the
 * original as its cause. setup creates the table from the count.xml schema, and the other methods
 * assume the table is there.
 */
package com.elvovex.lib.data.count.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.data.count.model.Count;
import com.elvovex.lib.data.count.model.CountList;
import com.elvovex.lib.data.count.store.CountDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CountSqlDao implements CountDao {
	
	/**
	 * Every DatabaseManager call uses this database name. The table name is spliced into the SQL
	 * text rather than bound as a parameter.
	 */
	private String database;
	private String table;
	
	public CountSqlDao(String database) {
		// Defaults the table name to t_count.
		this(database, "t_count");
	}
	
	public CountSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	public void setup() throws IOException {
		try {
			// The schema resource path comes from this class's package, so
			// com.elvovex.lib.data.count.store.sql becomes
			// com/elvovex/lib/data/count/store/sql/count.xml.
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/count.xml", table);
		} catch (SQLException e) {
			// initCause returns Throwable, hence the cast back to IOException. Every method below
			// wraps errors the same way.
			throw (IOException)new IOException().initCause(e);
		}
	}
	
	public String table() {
		return table;
	}
	
	@Override
	public void create(Count object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			// Write operations open the connection with true and reads with false. The caller
			// supplies the id, and it is written as given.
			connection = DatabaseManager.getConnection(database, true);
			
			// insert
			statement = connection.prepareStatement("INSERT INTO " + table() + " (id, total_count ) VALUES (?, ?)", PreparedStatement.RETURN_GENERATED_KEYS);
			statement.setLong(1, object.getId());
			statement.setLong(2, object.getCount());
			statement.executeUpdate();
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void update(Count object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			
			// update
			statement = connection.prepareStatement("UPDATE " + table() + " SET total_count = ? WHERE id = ?");
			statement.setLong(1, object.getCount());
			statement.setLong(2, object.getId());
			// Matches by id. An unknown id changes no rows and raises no error, because the
			// affected-row count is ignored.
			statement.executeUpdate();
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public void delete(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
				
			// delete
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			statement.executeUpdate();
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}
	
	@Override
	public void inc(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = DatabaseManager.getConnection(database, true);
			
			// The increment happens inside the database as a single statement, so the value is not
			// read into Java and written back. A missing id leaves the table unchanged.
			statement = connection.prepareStatement("UPDATE " + table() + " SET total_count = total_count + 1 WHERE id = ?");
			statement.setLong(1, id);
			statement.executeUpdate();
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}
	
	@Override
	public void dec(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = DatabaseManager.getConnection(database, true);
			
			// No lower bound is applied, so a count of 0 becomes -1. A missing id changes nothing.
			statement = connection.prepareStatement("UPDATE " + table() + " SET total_count = total_count - 1 WHERE id = ?");
			statement.setLong(1, id);
			statement.executeUpdate();
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public Count get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// query
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			// When no row matches, the result is null rather than an exception.
			if (!result.next()) return null;
			
			// prepare count
			Count count = new Count();
			count.setId(id);
			count.setCount(result.getLong("total_count"));
			return count;
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public CountList list(LongList ids) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;

		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// iterate ids and fetch matching
			CountList list = new CountList();
		    // An empty id list skips the query, so no IN clause without values is issued. The
		    // result is then an empty list.
		    if (ids.size() > 0) {
		    	// build up in-() values
			    StringBuilder values = new StringBuilder();
	    		// Builds one placeholder per id, separated by commas: three ids give ?,?,?.
	    		values.append('?');
			    for (int i=1; i < ids.size(); i++) {
		    		values.append(',').append('?');
		    	}

			    // query
				statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id IN (" + values.toString() + ")");
				for (int i=0; i < ids.size(); i++) {
					// JDBC parameter positions start at 1, hence i+1.
					statement.setLong(i+1, ids.get(i));
				}
				result = statement.executeQuery();
				while (result.next()) {
					Count object = new Count();
					object.setId(result.getLong("id"));
					object.setCount(result.getLong("total_count"));
					list.add(object);
				}
		    }

		    // must return list in requested order of ids
		    CountList matchingList = new CountList();
		    // Reorders the fetched rows to follow the requested ids, finding each one by a linear
		    // search over the results. For ids [5, 9, 7] where only 5 and 7 exist, the result is
		    // [count5, null, count7]. A repeated id yields the same Count object at each of its
		    // positions.
		    for (int i=0; i < ids.size(); i++) {
		    	long id = ids.get(i);
		    	Count object = null;
		    	for (int k=0; k < list.size(); k++) {
		    		if (id == list.get(k).getId()) {
		    			// matching
		    			object = list.get(k);
		    			break;
		    		}
		    	}
		    	
		    	// always add the count object which might be null to mark it didn't exist
		    	matchingList.add(object);
		    }
		    
		    // done
		    return matchingList;
		    
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public CountList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;

		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// query
			CountList list = new CountList();
			// Ranks by total_count, largest first. limit is bound before start because LIMIT comes
			// before OFFSET in the SQL. Rows with equal counts have no defined order.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY total_count DESC LIMIT ? OFFSET ?");
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			while (result.next()) {
				Count object = new Count();
				object.setId(result.getLong("id"));
				object.setCount(result.getLong("total_count"));
				list.add(object);
			}

			// return
			return list;
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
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
			
			// count
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			// A count query returns exactly one row, so the result of next() is not checked.
			result.next();
			return result.getLong("size");
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
}
