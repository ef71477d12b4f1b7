/*
 * Keeps Ownership rows, each an owner id, a product id and a count, in one SQL table and turns
 * them back into objects. Each method takes its own connection from DatabaseManager, binds values
 * into a prepared statement whose table name is concatenated in, and hands result, statement and
 * connection to closeResources in finally. setup creates the table from ownership.xml and should
 * run before any other call. Every failure, including a null owner or product, reaches the caller
 * as an IOException with the cause attached.
 */
package com.elvovex.lib.cash.product.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.cash.product.model.Ownership;
import com.elvovex.lib.cash.product.model.OwnershipList;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.cash.product.store.OwnershipDao;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OwnershipSqlDao implements OwnershipDao {
	
	/**
	 * Name of the database passed to DatabaseManager; writes request connections with true and
	 * reads with false.
	 */
	private String database;
	/**
	 * Spliced into each statement's text because a placeholder cannot name a table.
	 */
	private String table;
	
	public OwnershipSqlDao(String database) {
		// Uses the table t_ownership unless another is given.
		this(database, "t_ownership");
	}
	
	public OwnershipSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	@Override
	public void setup() throws IOException {
		try {
			// Resource path comes from the package name with dots replaced by slashes, ending in
			// ownership.xml; only SQLException is wrapped.
			DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/ownership.xml", table);
		} catch (SQLException e) {
			throw (IOException) new IOException().initCause(e);
		}
	}

	public String table() {
		return table;
	}

	@Override
	public void create(Ownership object) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, true);
			
			// Ids above zero are inserted as given; zero or negative ones leave the id to the
			// database.
			if (object.getId() > 0) {
				// custom id
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, owner, product, count ) VALUES (?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				statement.setLong(2, object.getOwner().getId());
				statement.setLong(3, object.getProduct().getId());
				// The count is stored as it stands, with no check on its sign or size.
				statement.setLong(4, object.getCount());
				statement.executeUpdate();
			} else {
				// auto-increment
				statement = connection.prepareStatement("INSERT INTO " + table() + " (owner, product, count ) VALUES (?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setLong(1, object.getOwner().getId());
				statement.setLong(2, object.getProduct().getId());
				statement.setLong(3, object.getCount());
				statement.executeUpdate();
				// The single inserted row yields one generated key, which becomes the object's id:
				// an Ownership created with id 0 carries id 7 afterwards if the database issued 7.
				result = statement.getGeneratedKeys();
				result.next();
				object.setId(result.getLong(1));
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// closing...
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void update(Ownership object) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, true);
			
			// change...
			statement = connection.prepareStatement("UPDATE " + table() + " SET owner = ?, product = ?, count = ? WHERE id = ?");
			statement.setLong(1, object.getOwner().getId());
			statement.setLong(2, object.getProduct().getId());
			statement.setLong(3, object.getCount());
			
			statement.setLong(4, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// closing...
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public void remove(Ownership object) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, true);
			
			// delete...
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			// Only the id is read from the argument; an id with no row deletes nothing and raises
			// nothing.
			statement.setLong(1, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// closing...
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public Ownership get(long id) throws IOException {
		Ownership object = null;
		
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, false);
			
			// read data...
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			// Returns null when no row has this id.
			if (!result.next()) {
				// none found
				return object;
			}

			// create...
			object = new Ownership();
			object.setId(id);

			// fill...
			object.setOwner(new Account(result.getLong("owner"), null));
			object.setProduct(new Product(result.getLong("product")));
			object.setCount(result.getLong("count"));
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// closing...
			DatabaseManager.closeResources(result, statement, connection);
		}
		
		// send...
		return object;
	}

	@Override
	public Ownership get(Account owner, Product product) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, false);
			
			// read data...
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE owner = ? AND product = ?");
			statement.setLong(1, owner.getId());
			statement.setLong(2, product.getId());
			result = statement.executeQuery();
			if (!result.next()) {
				// none found
				return null;
			}

			// create...
			Ownership object = new Ownership();
			object.setId(result.getLong("id"));

			// fill...
			object.setOwner(owner);
			object.setProduct(product);
			object.setCount(result.getLong("count"));
			
			// send...
			return object;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// closing...
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public OwnershipList list(Account owner, long start, long limit) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, false);

			// list...
			OwnershipList list = new OwnershipList();
			// LIMIT binds before OFFSET, so start counts rows: start 0 with limit 25 returns this
			// owner's first 25 rows by ascending id, and start 25 the next 25.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE owner = ? ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, owner.getId());
			statement.setLong(2, limit);
			statement.setLong(3, start);
			result = statement.executeQuery();
			while (result.next()) {
				// add to list
				Ownership object = new Ownership();
				object.setId(result.getLong("id"));
				object.setOwner(owner);
				object.setProduct(new Product(result.getLong("product")));
				object.setCount(result.getLong("count"));
				
				list.add(object);
			}
			return list;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// closing...
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(Account owner) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, false);
			
			// read data...
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE owner = ?");
			statement.setLong(1, owner.getId());
			result = statement.executeQuery();
			// A count query always gives one row, so next() is not tested and an owner with no
			// rows gets 0.
			result.next();
			
			return result.getLong("size");
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// closing...
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public OwnershipList list(long start, long limit) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, false);

			// list...
			OwnershipList list = new OwnershipList();
			// Pages across every owner in ascending id order, each row with an id-only Account.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			while (result.next()) {
				// add to list
				Ownership object = new Ownership();
				object.setId(result.getLong("id"));
				object.setOwner(new Account(result.getLong("owner"), null));
				object.setProduct(new Product(result.getLong("product")));
				object.setCount(result.getLong("count"));
				
				list.add(object);
			}
			return list;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// closing...
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size() throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, false);
			
			// read data...
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			result.next();
			
			return result.getLong("size");
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// closing...
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
}
