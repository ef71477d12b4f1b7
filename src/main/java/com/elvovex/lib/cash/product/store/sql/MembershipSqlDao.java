/*
 * Stores Membership records in one SQL table, mapping each to a row of id, owner id, product id
 * and expiration timestamp and back. Every method opens its own connection through
 * DatabaseManager, runs prepared statements with the table name spliced into the text, and passes
 * what it opened to closeResources in a finally block, so release happens on both success and
 * failure. setup builds the table from membership.xml beside this package and is meant to run
 * before the other calls. Any exception comes out as an IOException carrying the original as its
 * cause, and rows read back hold owner and product objects built from ids only.
 */
package com.elvovex.lib.cash.product.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.product.model.Membership;
import com.elvovex.lib.cash.product.model.MembershipList;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.cash.product.store.MembershipDao;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class MembershipSqlDao implements MembershipDao {
	
	/**
	 * Database name handed to DatabaseManager on every call; the writing methods ask for the
	 * connection with true, the reading ones with false.
	 */
	private String database;
	/**
	 * Concatenated into every statement, since JDBC placeholders cannot stand for table names.
	 */
	private String table;
	
	public MembershipSqlDao(String database) {
		// Uses the table t_membership when none is given.
		this(database, "t_membership");
	}
	
	public MembershipSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	@Override
	public void setup() throws IOException {
		try {
			// The definition path is built from the package name with dots turned into slashes,
			// giving com/elvovex/lib/cash/product/store/sql/membership.xml; only SQLException is
			// wrapped here.
			DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/membership.xml", table);
		} catch (SQLException e) {
			throw (IOException) new IOException().initCause(e);
		}
	}

	public String table() {
		return table;
	}

	@Override
	public void create(Membership object) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, true);
			
			// A positive id is written as given; zero or a negative id lets the database assign
			// one, so callers seeding fixed ids must use values above zero.
			if (object.getId() > 0) {
				// custom id
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, owner, product, expiration ) VALUES (?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				statement.setLong(2, object.getOwner().getId());
				statement.setLong(3, object.getProduct().getId());
				statement.setTimestamp(4, new Timestamp(object.getExpiration().getTimestamp()));
				statement.executeUpdate();
			} else {
				// auto-increment
				statement = connection.prepareStatement("INSERT INTO " + table() + " (owner, product, expiration ) VALUES (?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setLong(1, object.getOwner().getId());
				statement.setLong(2, object.getProduct().getId());
				statement.setTimestamp(3, new Timestamp(object.getExpiration().getTimestamp()));
				statement.executeUpdate();
				// One row was inserted, so the first generated key is its id and is written back
				// into the caller's object: a Membership passed with id 0 leaves with id 42 if the
				// database issued 42.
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
	public void update(Membership object) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, true);
			
			// change...
			statement = connection.prepareStatement("UPDATE " + table() + " SET owner = ?, product = ?, expiration = ? WHERE id = ?");
			statement.setLong(1, object.getOwner().getId());
			statement.setLong(2, object.getProduct().getId());
			statement.setTimestamp(3, new Timestamp(object.getExpiration().getTimestamp()));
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
	public void remove(Membership object) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, true);
			
			// delete...
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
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
	public Membership get(long id) throws IOException {
		Membership object = null;
		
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
			// An unknown id yields null rather than an exception.
			if (!result.next()) {
				// none found
				return object;
			}

			// create...
			object = new Membership();
			object.setId(id);

			// fill...
			object.setOwner(new Account(result.getLong("owner"), null));
			object.setProduct(new Product(result.getLong("product")));
			// A NULL expiration column makes getTimestamp return null, and the resulting
			// NullPointerException reaches the caller as an IOException.
			object.setExpiration(new DateTime(result.getTimestamp("expiration").getTime()));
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
	public Membership get(Account owner, Product product) throws IOException {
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
			Membership object = new Membership();
			object.setId(result.getLong("id"));

			// fill...
			object.setOwner(owner);
			object.setProduct(product);
			object.setExpiration(new DateTime(result.getTimestamp("expiration").getTime()));
			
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
	public MembershipList list(Account owner, long start, long limit) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, false);

			// list...
			MembershipList list = new MembershipList();
			// LIMIT is bound before OFFSET, so start is a row offset, not a page number: start 20
			// with limit 10 gives this owner's 21st to 30th rows by ascending id, and ordering by
			// id keeps pages stable between calls.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE owner = ? ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, owner.getId());
			statement.setLong(2, limit);
			statement.setLong(3, start);
			result = statement.executeQuery();
			while (result.next()) {
				// add to list
				Membership object = new Membership();
				object.setId(result.getLong("id"));
				object.setOwner(owner);
				object.setProduct(new Product(result.getLong("product")));
				object.setExpiration(new DateTime(result.getTimestamp("expiration").getTime()));
				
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
	public MembershipList list(long start, long limit) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, false);

			// list...
			MembershipList list = new MembershipList();
			// Same offset paging as the per-owner list, but over all owners, each row getting an
			// id-only Account.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			while (result.next()) {
				// add to list
				Membership object = new Membership();
				object.setId(result.getLong("id"));
				object.setOwner(new Account(result.getLong("owner"), null));
				object.setProduct(new Product(result.getLong("product")));
				object.setExpiration(new DateTime(result.getTimestamp("expiration").getTime()));
				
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
