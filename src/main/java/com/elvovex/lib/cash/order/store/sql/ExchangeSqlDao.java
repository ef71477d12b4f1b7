/*
 * Stores Exchange records in one SQL table, named t_exchange unless another name is given, using
 * connections from DatabaseManager. setup creates that table from an XML schema found on the
 * package path. create and update first reject a name that another row already uses, compared
 * without regard to case, and only then write. get, list and size read rows back into Exchange
 * objects. Every failure reaches the caller as an IOException, and each method releases its JDBC
 * resources in finally.
 */
package com.elvovex.lib.cash.order.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.cash.order.model.Exchange;
import com.elvovex.lib.cash.order.model.ExchangeList;
import com.elvovex.lib.cash.order.model.ExchangeType;
import com.elvovex.lib.cash.order.store.ExchangeDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ExchangeSqlDao implements ExchangeDao {
	
	private String database;
	/**
	 * The table name is joined into every SQL string rather than bound as a parameter, so it must
	 * be a valid identifier.
	 */
	private String table;
	
	public ExchangeSqlDao(String database) {
		this(database, "t_exchange");
	}

	public ExchangeSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	@Override
	public void setup() throws IOException {
		// create the tables if needed
		try {
			// The schema file is looked up by package path, e.g.
			// com/elvovex/lib/cash/order/store/sql/exchange.xml.
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/exchange.xml", table);
		} catch (SQLException e) {
			// initCause returns Throwable, hence the cast. The SQLException stays available as the
			// cause.
			throw (IOException) new IOException().initCause(e);
		}
	}
	
	public String table() {
		return table;
	}
	
	@Override
	public void create(Exchange object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			
			// check name availability
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) = ?");
			// Both sides are lowercased, so "Main" and "MAIN" collide. A null name throws
			// NullPointerException, which the catch below turns into an IOException.
			statement.setString(1, object.getName().toLowerCase());
			result = statement.executeQuery();
			if (result.next()) {
				// This is thrown inside the try, so the caller receives it as the cause of an
				// IOException, not as an IllegalArgumentException.
				throw new IllegalArgumentException("error.ExchangeNameAlreadyTaken[i18n]: The exchange name is already taken.");
			}

			// A positive id is written as given. Zero or a negative id lets the database assign
			// one, which is then set back on the object. For example, an Exchange with id 0 comes
			// back holding the new row's id.
			if (object.getId() > 0) {
				// specific id
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, name, enabled, exchange_type, exchange_account ) VALUES (?, ?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				statement.setString(2, object.getName());
				statement.setBoolean(3, object.isEnabled());
				// The enum is stored as its ordinal, so reordering ExchangeType constants changes
				// how existing rows are read.
				statement.setInt(4, object.getExchangeType().ordinal());
				statement.setString(5, object.getExchangeAccount());
				statement.executeUpdate();				
			} else {
				// auto-create id
				statement = connection.prepareStatement("INSERT INTO " + table() + " (name, enabled, exchange_type, exchange_account ) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setString(1, object.getName());
				statement.setBoolean(2, object.isEnabled());
				statement.setInt(3, object.getExchangeType().ordinal());
				statement.setString(4, object.getExchangeAccount());
				statement.executeUpdate();
				
				// The first column of the first generated-key row is taken as the new id.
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

	@Override
	public void update(Exchange object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			
			// check name availability (the exchange itself may keep its name)
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) = ?");
			statement.setString(1, object.getName().toLowerCase());
			result = statement.executeQuery();
			// Only the first matching row is checked, and it passes if it is this same row. For
			// example, renaming exchange 7 from "Main" to "MAIN" finds row 7 and goes ahead.
			if (result.next() && result.getLong("id") != object.getId()) {
				throw new IllegalArgumentException("error.ExchangeNameAlreadyTaken[i18n]: The exchange name is already taken.");
			}
			
			statement = connection.prepareStatement("UPDATE " + table() + " SET name = ?, enabled = ?, exchange_type = ?, exchange_account = ? WHERE id = ?");
			statement.setString(1, object.getName());
			statement.setBoolean(2, object.isEnabled());
			statement.setInt(3, object.getExchangeType().ordinal());
			statement.setString(4, object.getExchangeAccount());
			// An id with no row changes nothing, and no error is raised.
			statement.setLong(5, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void remove(Exchange object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			statement.setLong(1, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// No ResultSet is opened here, so null is passed in its place.
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public Exchange get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			// At most one row is read. Null means no exchange has this id.
			if (result.next()) {
				Exchange exchange = new Exchange(); 
				exchange.setId(id);
				exchange.setName(result.getString("name"));
				exchange.setEnabled(result.getBoolean("enabled"));
				// A stored ordinal outside ExchangeType.values() throws
				// ArrayIndexOutOfBoundsException, which is reported as an IOException.
				exchange.setExchangeType(ExchangeType.values()[result.getInt("exchange_type")]);
				exchange.setExchangeAccount(result.getString("exchange_account"));
				
				return exchange;
			}

			// nothing found
			return null;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public Exchange get(String name) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) = ?");
			statement.setString(1, name.toLowerCase());
			result = statement.executeQuery();
			// Returns the first row whose lowercased name matches, otherwise null.
			if (result.next()) {
				Exchange exchange = new Exchange();
				exchange.setId(result.getLong("id"));
				exchange.setName(result.getString("name"));
				exchange.setEnabled(result.getBoolean("enabled"));
				exchange.setExchangeType(ExchangeType.values()[result.getInt("exchange_type")]);
				exchange.setExchangeAccount(result.getString("exchange_account"));

				return exchange;
			}
			
			// nothing found
			return null;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public ExchangeList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			ExchangeList list = new ExchangeList();
			
			// limit is the page size and start is the number of rows skipped. For example, start
			// 20 and limit 10 returns the 21st to 30th rows by ascending id, and ordering by id
			// keeps the pages in the same order on every call.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			while (result.next()) {
				Exchange object = new Exchange();
				object.setId(result.getLong("id"));
				object.setName(result.getString("name"));
				object.setEnabled(result.getBoolean("enabled"));
				object.setExchangeType(ExchangeType.values()[result.getInt("exchange_type")]);
				object.setExchangeAccount(result.getString("exchange_account"));
				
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
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			// A COUNT query always yields exactly one row, so next() is not checked. An empty
			// table gives 0.
			result.next();
			return result.getLong("size");
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

}
