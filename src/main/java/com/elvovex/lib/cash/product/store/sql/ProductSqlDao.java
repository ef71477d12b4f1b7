/*
 * Stores products as rows of id, name and description in one SQL table, and keeps names unique
 * regardless of case by querying for a lowercased match before every insert and rename. Each
 * method takes its own connection from DatabaseManager, runs prepared statements with the table
 * name concatenated in, and passes its resources to closeResources in finally. setup builds the
 * table from product.xml and should run first. get(String) matches names the same case-insensitive
 * way as the uniqueness checks, and every failure, including a taken name, reaches callers as an
 * IOException with the cause attached.
 */
package com.elvovex.lib.cash.product.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.cash.product.model.ProductList;
import com.elvovex.lib.cash.product.store.ProductDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ProductSqlDao implements ProductDao {
	
	/**
	 * Database name for DatabaseManager; create, update and remove request connections with true,
	 * the reads with false.
	 */
	private String database;
	/**
	 * Concatenated into each statement since placeholders cannot name tables.
	 */
	private String table;
	
	public ProductSqlDao(String database) {
		// Uses the table t_product unless another is given.
		this(database, "t_product");
	}
	
	public ProductSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	@Override
	public void setup() throws IOException {
		try {
			// The path is the package name with dots turned into slashes plus product.xml; only
			// SQLException is wrapped.
			DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/product.xml", table);
		} catch (SQLException e) {
			throw (IOException) new IOException().initCause(e);
		}
	}

	public String table() {
		return table;
	}

	@Override
	public void create(Product object) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, true);
			
			// validate unique...
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) = ?");
			statement.setString(1, object.getName().toLowerCase());
			result = statement.executeQuery();
			if (result.next()) {
				// Thrown inside the try, so the catch below rewraps it and callers see an
				// IOException whose cause holds this message with its i18n key.
				throw new IllegalArgumentException("error.ProductNameAlreadyTaken[i18n]: The product name is already taken.");
			}
			
			// Ids above zero are inserted as given; zero or negative leaves the id to the
			// database.
			if (object.getId() > 0) {
				// custom id
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, name, description ) VALUES (?, ?, ?)");
				statement.setLong(1, object.getId());
				statement.setString(2, object.getName());
				statement.setString(3, object.getDescription());
				statement.executeUpdate();
			} else {
				// auto-increment
				statement = connection.prepareStatement("INSERT INTO " + table() + " (name, description ) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setString(1, object.getName());
				statement.setString(2, object.getDescription());
				statement.executeUpdate();
				// The one generated key becomes the product's id, so a Product created with id 0
				// leaves carrying the id the database issued.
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
	public void update(Product object) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, true);
			
			// validate unique (the product itself may keep its name)...
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) = ?");
			statement.setString(1, object.getName().toLowerCase());
			result = statement.executeQuery();
			// Every case-insensitive match is checked, and any one with another id rejects the
			// rename: renaming product 5 to "GOLD" passes if only product 5 is "gold", but fails
			// if product 9 is "Gold".
			while (result.next()) {
				if (result.getLong("id") != object.getId()) {
					throw new IllegalArgumentException("error.ProductNameAlreadyTaken[i18n]: The product name is already taken.");
				}
			}
			
			// change...
			statement = connection.prepareStatement("UPDATE " + table() + " SET name = ?, description = ? WHERE id = ?");
			statement.setString(1, object.getName());
			statement.setString(2, object.getDescription());
			statement.setLong(3, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// closing...
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void remove(Product object) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, true);
			
			// delete...
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			// Deletes by id only; an absent id passes silently.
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
	public Product get(long id) throws IOException {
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
			// An unknown id yields null.
			if (!result.next()) {
				// none found
				return null;
			}

			// create...
			Product object = new Product();
			object.setId(id);

			// fill...
			object.setName(result.getString("name"));
			object.setDescription(result.getString("description"));
			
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
	public Product get(String name) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, false);
			
			// read data...
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) = ?");
			// Lowercased to match the LOWER(name) comparison, so "GOLD" finds "gold"; a null name
			// surfaces as an IOException.
			statement.setString(1, name.toLowerCase());
			result = statement.executeQuery();
			if (!result.next()) {
				// none found
				return null;
			}

			// create...
			Product object = new Product();
			object.setId(result.getLong("id"));

			// fill...
			object.setName(result.getString("name"));
			object.setDescription(result.getString("description"));
			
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
	public ProductList list(long start, long limit) throws IOException {
		// connect...
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// get connection...
			connection = DatabaseManager.getConnection(database, false);

			// list...
			ProductList list = new ProductList();
			// LIMIT binds before OFFSET, so start is a row offset: start 10 with limit 5 returns
			// the 11th to 15th products by ascending id.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			while (result.next()) {
				// add to list
				Product object = new Product();
				object.setId(result.getLong("id"));
				object.setName(result.getString("name"));
				object.setDescription(result.getString("description"));
				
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
