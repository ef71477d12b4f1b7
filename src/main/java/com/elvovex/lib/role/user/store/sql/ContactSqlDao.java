/*
 * Stores Contact records as rows of an SQL table with the columns id, email, phone, first_name,
 * last_name, address1, address2, postal, city, state and country. setup creates that table from a
 * schema file, and every other method relies on the table existing. Each method gets its own
 * connection from DatabaseManager, passing true in the methods that change rows and false in the
 * reads. It runs one prepared statement, copies the columns to or from a Contact, and closes the
 * result set, statement and connection in finally. Any failure, checked or runtime, is rethrown as
 * an IOException whose cause is the original exception.
 */
package com.elvovex.lib.role.user.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.role.user.model.Contact;
import com.elvovex.lib.role.user.model.ContactList;
import com.elvovex.lib.role.user.store.ContactDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The contact DAO implementation using SQL.
 * 
 */
public class ContactSqlDao implements ContactDao {

	/**
	 * Database name passed to DatabaseManager for every connection and for table creation.
	 */
	private String database;
	/**
	 * Table name concatenated straight into every SQL string, because a table name cannot be a
	 * bound parameter.
	 */
	private String table;

	/**
	 * Uses "t_contact" as the table name.
	 */
	public ContactSqlDao(String database) {
		this(database, "t_contact");
	}
	
	public ContactSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	public void setup() throws IOException {
		try {
			// create the table from the schema file
			String changeLog = "contact";
			// Builds a resource path from the package name, e.g.
			// "com/elvovex/lib/role/user/store/sql/contact.xml", which createTable applies to the
			// configured table name.
			String file = this.getClass().getPackage().getName().replace('.', '/') + "/" + changeLog + ".xml";
			DatabaseManager.createTable(database, file, table());
		} catch (SQLException e) {
			// initCause returns Throwable, so the cast is needed to rethrow it as IOException
			// while keeping the SQLException as the cause.
			throw (IOException) new IOException().initCause(e);
		}
	}

	public String table() {
		return table;
	}

	/**
	 * A positive ID is inserted as given; otherwise the id column is left out and the key the
	 * database generates is written back into the passed object. No check for a duplicate email is
	 * made here.
	 */
	@Override
	public void create(Contact object) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, true);
			
			// perform insert
			// TODO: check uniqueness on insert?
			if (object.getId() > 0) {
				// assign object to given ID
				String query = "INSERT INTO " + table() + " (id, email, phone, first_name, last_name, address1, address2, postal, city, state, country ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				statement = connection.prepareStatement(query);
				int i = 1;  // column set starts from 1
				// The order of these calls must match the column list in the query: 11
				// placeholders, with id first.
				statement.setLong(i++, object.getId());
				statement.setString(i++, object.getEmail());
				statement.setString(i++, object.getPhone());
				statement.setString(i++, object.getFirstName());
				statement.setString(i++, object.getLastName());
				statement.setString(i++, object.getAddress1());
				statement.setString(i++, object.getAddress2());
				statement.setString(i++, object.getPostal());
				statement.setString(i++, object.getCity());
				statement.setString(i++, object.getState());
				statement.setString(i++, object.getCountry());
				//... just executed below ...
			} else {
				// assign next available ID
				String query = "INSERT INTO " + table() + " (email, phone, first_name, last_name, address1, address2, postal, city, state, country ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				// Generated keys are requested only in this branch, because getGeneratedKeys below
				// is read only when the ID was not positive.
				statement = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
				int i = 1;  // column set starts from 1
				statement.setString(i++, object.getEmail());
				statement.setString(i++, object.getPhone());
				statement.setString(i++, object.getFirstName());
				statement.setString(i++, object.getLastName());
				statement.setString(i++, object.getAddress1());
				statement.setString(i++, object.getAddress2());
				statement.setString(i++, object.getPostal());
				statement.setString(i++, object.getCity());
				statement.setString(i++, object.getState());
				statement.setString(i++, object.getCountry());
				//... just executed below ...
			}

			// execute
			statement.executeUpdate();
			
			// assign generated ID if desired
			if (object.getId() < 1) {
				// did create, retrieve generated key
				set = statement.getGeneratedKeys();
				// getId is still below 1 here, since setId has not run yet, so this picks the same
				// branch as the insert. For example, an object with ID 0 is inserted without an
				// id; if the database returns key 42, the object's ID becomes 42.
				set.next();
				long id = set.getLong(1);
				object.setId(id);
			}
			
		} catch (Exception e) {
			// Catching Exception also wraps runtime failures, such as the duplicate-name
			// IllegalArgumentException style errors or driver exceptions, into IOException for the
			// caller.
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(set, statement, connection);
		}
	}

	/**
	 * Overwrites all ten data columns of the row with the object's ID, so a null field clears that
	 * column. If no row has that ID, zero rows change and nothing reports it.
	 */
	@Override
	public void update(Contact object) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, true);
			
			// perform update
			String query = "UPDATE " + table() + " SET email = ?, phone = ?, first_name = ?, last_name = ?, address1 = ?, address2 = ?, postal = ?, city = ?, state = ?, country = ? WHERE id = ?";
			// No result set is opened here, so null is passed for it when closing.
			statement = connection.prepareStatement(query);
			int i = 1;  // column set starts from 1
			statement.setString(i++, object.getEmail());
			statement.setString(i++, object.getPhone());
			statement.setString(i++, object.getFirstName());
			statement.setString(i++, object.getLastName());
			statement.setString(i++, object.getAddress1());
			statement.setString(i++, object.getAddress2());
			statement.setString(i++, object.getPostal());
			statement.setString(i++, object.getCity());
			statement.setString(i++, object.getState());
			statement.setString(i++, object.getCountry());
			// The ID binds the eleventh placeholder, in the WHERE clause after the ten SET values.
			statement.setLong(i++, object.getId());
			//... just executed below ...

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
	 * Deletes by ID only; the other fields of the object are ignored, and an unknown ID deletes
	 * nothing without error.
	 */
	@Override
	public void remove(Contact object) throws IOException {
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
	 * Returns null when no row matches. The ID is copied from the argument rather than read from
	 * the row.
	 */
	@Override
	public Contact get(long id) throws IOException {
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
			// Only the first row is read; id is the key used for lookup, so at most one is
			// expected.
			if (set.next()) {
				Contact contact = new Contact();
				contact.setId(id);
				contact.setEmail(set.getString("email"));
				contact.setPhone(set.getString("phone"));
				contact.setFirstName(set.getString("first_name"));
				contact.setLastName(set.getString("last_name"));
				contact.setAddress1(set.getString("address1"));
				contact.setAddress2(set.getString("address2"));
				contact.setPostal(set.getString("postal"));
				contact.setCity(set.getString("city"));
				contact.setState(set.getString("state"));
				contact.setCountry(set.getString("country"));
				return contact;				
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
	 * Matches email by plain equality with no lower-casing of the argument. If several rows share
	 * the email, the first one the database returns is used.
	 */
	@Override
	public Contact get(String email) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, false);
			
			// perform new query
			String query = "SELECT * FROM " + table() + " WHERE email = ?";
			statement = connection.prepareStatement(query);
			statement.setString(1, email);

			// execute
			set = statement.executeQuery();
			if (set.next()) {
				Contact contact = new Contact();
				contact.setId(set.getLong("id"));
				contact.setEmail(set.getString("email"));
				contact.setPhone(set.getString("phone"));
				contact.setFirstName(set.getString("first_name"));
				contact.setLastName(set.getString("last_name"));
				contact.setAddress1(set.getString("address1"));
				contact.setAddress2(set.getString("address2"));
				contact.setPostal(set.getString("postal"));
				contact.setCity(set.getString("city"));
				contact.setState(set.getString("state"));
				contact.setCountry(set.getString("country"));
				return contact;				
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
	 * Fetches all given IDs with one IN query. Rows come back in database order, not list order.
	 * IDs with no row are simply absent, and a repeated ID still matches its row once.
	 */
	@Override
	public ContactList list(LongList ids) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, false);
			// An empty ID list skips the query and returns this empty list without opening a
			// statement.
			ContactList list = new ContactList();
			
			// sanity check
			if (ids.size() > 0) {
				// create sql statement
				StringBuilder buffer = new StringBuilder();
				// The first placeholder is added before the loop, which then adds ",?" for each
				// further ID, so three IDs give "?,?,?".
				buffer.append('?');
				for (int i = 1; i < ids.size(); i++) {
					buffer.append(',').append('?');
				}			
				String query = "SELECT * FROM " + table() + " WHERE id IN (" + buffer.toString() + ")";
				statement = connection.prepareStatement(query);
				
				// fill in the ID values
				for (int i = 0; i < ids.size(); i++) {
					// JDBC parameters start at 1, so list index i binds parameter i + 1.
					statement.setLong(i + 1, ids.get(i));
				}

				// execute
				set = statement.executeQuery();
				while (set.next()) {
					Contact contact = new Contact();
					contact.setId(set.getLong("id"));
					contact.setEmail(set.getString("email"));
					contact.setPhone(set.getString("phone"));
					contact.setFirstName(set.getString("first_name"));
					contact.setLastName(set.getString("last_name"));
					contact.setAddress1(set.getString("address1"));
					contact.setAddress2(set.getString("address2"));
					contact.setPostal(set.getString("postal"));
					contact.setCity(set.getString("city"));
					contact.setState(set.getString("state"));
					contact.setCountry(set.getString("country"));
					list.add(contact);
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
	 * Pages through contacts by ascending ID, with start as the number of rows skipped. For
	 * example, start 20 and limit 10 return the 21st to 30th rows.
	 */
	@Override
	public ContactList list(long start, long limit) throws IOException {
		// open connection
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet set = null;
		try {
			// open connection
			connection = DatabaseManager.getConnection(database, false);
			ContactList list = new ContactList();
			
			// perform new query
			String query = "SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?";
			statement = connection.prepareStatement(query);
			// Limit binds parameter 1 because LIMIT comes before OFFSET in the query text.
			statement.setLong(1, limit);
			statement.setLong(2, start);  // offset
			
			// execute
			set = statement.executeQuery();
			while (set.next()) {
				Contact contact = new Contact();
				contact.setId(set.getLong("id"));
				contact.setEmail(set.getString("email"));
				contact.setPhone(set.getString("phone"));
				contact.setFirstName(set.getString("first_name"));
				contact.setLastName(set.getString("last_name"));
				contact.setAddress1(set.getString("address1"));
				contact.setAddress2(set.getString("address2"));
				contact.setPostal(set.getString("postal"));
				contact.setCity(set.getString("city"));
				contact.setState(set.getString("state"));
				contact.setCountry(set.getString("country"));
				list.add(contact);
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
	 * count(id) counts the table's rows with a non-null id.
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
			// Reads the count through the "size" alias given in the query.
			return set.getLong("size");
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// close connection
			DatabaseManager.closeResources(set, statement, connection);
		}
	}

}
