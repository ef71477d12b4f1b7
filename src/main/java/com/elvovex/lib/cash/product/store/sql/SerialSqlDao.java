/*
 * Stores Serial records in one SQL table through JDBC, mapping each Serial to the columns
 * serial_number, product, count, duration, issuer, issuance, activator and activation, plus an id
 * the database generates. Each method opens its own connection from DatabaseManager, runs one
 * prepared statement, and releases result set, statement and connection in a finally block, so no
 * connection outlives a call. Writes ask for the connection with true and reads with false. Any
 * failure, SQL or otherwise, is rethrown as an IOException carrying the original as its cause. The
 * table itself is created by setup from a definition resource kept beside this class.
 */
package com.elvovex.lib.cash.product.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.cash.product.model.Serial;
import com.elvovex.lib.cash.product.model.SerialList;
import com.elvovex.lib.cash.product.store.SerialDao;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class SerialSqlDao implements SerialDao {

	/**
	 * Name handed to DatabaseManager on every call to select the database.
	 */
	private String database;
	/**
	 * Concatenated straight into every SQL string, so it must be a valid table identifier for the
	 * target database.
	 */
	private String table;

	public SerialSqlDao(String database) {
		// Uses the table t_serial when no table name is given.
		this(database, "t_serial");
	}

	public SerialSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	@Override
	public void setup() throws IOException {
		try {
			// create the database table:
			String path = getClass().getPackage().getName().replace('.', '/') + "/serial.xml";
			DatabaseManager.createTable(database, path, table);
		} catch (SQLException e) {
			// initCause attaches the SQLException as the cause; the cast is needed because
			// initCause returns Throwable.
			throw (IOException)new IOException().initCause(e);
		}
	}

    /**
     * Every statement below obtains the table name through this accessor.
     */
    public String table() {
        return table;
    }
	
	@Override
	public void add(Serial object) throws IOException {
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = DatabaseManager.getConnection(database, true);
			
			// RETURN_GENERATED_KEYS lets the id assigned by the database be read back after the
			// insert.
			ps = c.prepareStatement(
					"INSERT INTO " + table() + " (serial_number, product, count, duration, issuer, issuance, activator, activation ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, object.getNumber());
			// A product must be set; only its id is written.
			ps.setLong(2, object.getProduct().getId());
			ps.setLong(3, object.getCount());
			ps.setLong(4, object.getDuration());
			// A missing issuer is stored as 0, not SQL NULL; the readers turn 0 back into null, so
			// an account with id 0 reads back as no issuer.
			ps.setLong(5, (object.getIssuer() == null) ? 0l : object.getIssuer().getId());
			// Issuance becomes SQL NULL when absent; otherwise its timestamp value is passed to
			// java.sql.Timestamp, which takes milliseconds.
			ps.setTimestamp(6, (object.getIssuance() == null) ? null : new Timestamp(object.getIssuance().getTimestamp()));
			ps.setLong(7, (object.getActivator() != null) ? object.getActivator().getId() : 0l);
			ps.setTimestamp(8, (object.getActivation() != null) ? new Timestamp(object.getActivation().getTimestamp()) : null);
			ps.executeUpdate();
			
			rs = ps.getGeneratedKeys();
			// The one key row holds the new id, which is written back onto the passed Serial so
			// later update or remove calls can find the row.
			rs.next();
			object.setId(rs.getLong(1));
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, c);
		}
	}
	
	@Override
	public void add(SerialList objects) throws IOException {
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = DatabaseManager.getConnection(database, true);
			
			// batch script to add the serials to the database:
			ps = c.prepareStatement(
					"INSERT INTO " + table() + " (serial_number, product, count, duration, issuer, issuance, activator, activation ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					Statement.RETURN_GENERATED_KEYS);
			
			// Every entry is bound to the same statement and queued with addBatch; nothing reaches
			// the database until executeBatch.
			for (int i = 0; (i < objects.size()); i++) {
				Serial object = objects.get(i);
				
				ps.setString(1, object.getNumber());
				ps.setLong(2, object.getProduct().getId());
				ps.setLong(3, object.getCount());
				ps.setLong(4, object.getDuration());
				ps.setLong(5, (object.getIssuer() == null) ? 0l : object.getIssuer().getId());
				ps.setTimestamp(6, (object.getIssuance() == null) ? null : new Timestamp(object.getIssuance().getTimestamp()));
				ps.setLong(7, (object.getActivator() == null) ? 0l : object.getActivator().getId());
				ps.setTimestamp(8, (object.getActivation() == null) ? null : new Timestamp(object.getActivation().getTimestamp()));

				ps.addBatch();
			}
			
			// execute and get the ids:
			ps.executeBatch();
			
			// get the generated ids for each entry:
			rs = ps.getGeneratedKeys();
			// Keys are assigned to list entries by position: the first key goes to entry 0, the
			// second to entry 1, and so on, which matches only if the keys come back in insertion
			// order.
			int index = 0;
			while (rs.next()) {
				objects.get(index++).setId(rs.getLong(1));
			}
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, c);
		}
	}
	
	@Override
	public void update(Serial object) throws IOException {
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = DatabaseManager.getConnection(database, true);
			
			// Overwrites every column of the row with the matching id; the update count is not
			// checked, so a missing row raises no error.
			ps = c.prepareStatement("UPDATE " + table() + " SET serial_number = ?, product = ?, count = ?, duration = ?, issuer = ?, issuance = ?, activator = ?, activation = ? WHERE id = ?");
			ps.setString(1, object.getNumber());
			ps.setLong(2, object.getProduct().getId());
			ps.setLong(3, object.getCount());
			ps.setLong(4, object.getDuration());
			ps.setLong(5, (object.getIssuer() == null) ? 0l : object.getIssuer().getId());
			ps.setTimestamp(6, (object.getIssuance() == null) ? null : new Timestamp(object.getIssuance().getTimestamp()));
			ps.setLong(7, (object.getActivator() != null) ? object.getActivator().getId() : 0l);
			ps.setTimestamp(8, (object.getActivation() != null) ? new Timestamp(object.getActivation().getTimestamp()) : null);
			ps.setLong(9, object.getId());
			ps.executeUpdate();
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			// rs is never assigned in this method, so only the statement and connection are
			// actually closed.
			DatabaseManager.closeResources(rs, ps, c);
		}
	}

	@Override
	public void remove(Serial object) throws IOException {
		Connection c = null;
		PreparedStatement ps = null;
		try {
			c = DatabaseManager.getConnection(database, true);
			
			// Deletes by id alone; the other fields of the Serial play no part.
			ps = c.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			ps.setLong(1, object.getId());
			ps.executeUpdate();
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, ps, c);
		}
	}
	
	@Override
	public Serial get(long id) throws IOException {
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = DatabaseManager.getConnection(database, false);
			
			ps = c.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			ps.setLong(1, id);
			rs = ps.executeQuery();
			// Only the first matching row is read; no match returns null instead of throwing.
			if (rs.next()) {
				Serial serial = new Serial();
				// The id is taken from the argument rather than the row, since the WHERE clause
				// makes them equal.
				serial.setId(id);
				serial.setNumber(rs.getString("serial_number"));
				// The product is rebuilt from its id alone; no other product data is loaded here.
				serial.setProduct(new Product(rs.getLong("product")));
				serial.setCount(rs.getLong("count"));
				serial.setDuration(rs.getLong("duration"));
				// Issuer 0 maps back to null; otherwise an Account is built from the id with null
				// as its second argument, so nothing beyond the id is filled in.
				serial.setIssuer((rs.getLong("issuer") == 0) ? null : new Account(rs.getLong("issuer"), null));
				serial.setIssuance((rs.getTimestamp("issuance") == null) ? null : new DateTime(rs.getTimestamp("issuance").getTime()));
				serial.setActivator((rs.getLong("activator") == 0) ? null : new Account(rs.getLong("activator"), null));
				serial.setActivation((rs.getTimestamp("activation") != null) ? new DateTime(rs.getTimestamp("activation").getTime()) : null);
				return serial;
			} else {
				return null;
			}
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, c);
		}
	}

	@Override
	public Serial get(String number) throws IOException {
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = DatabaseManager.getConnection(database, false);
			
			// No ORDER BY is given, so if several rows share a serial number, which one comes
			// first is up to the database.
			ps = c.prepareStatement("SELECT * FROM " + table() + " WHERE serial_number = ?");
			ps.setString(1, number);
			rs = ps.executeQuery();
			if (rs.next()) {
				Serial serial = new Serial();
				// Unlike the lookup by id, the id here must be read from the row.
				serial.setId(rs.getLong("id"));
				serial.setNumber(rs.getString("serial_number"));
				serial.setProduct(new Product(rs.getLong("product")));
				serial.setCount(rs.getLong("count"));
				serial.setDuration(rs.getLong("duration"));
				serial.setIssuer((rs.getLong("issuer") == 0) ? null : new Account(rs.getLong("issuer"), null));
				serial.setIssuance((rs.getTimestamp("issuance") == null) ? null : new DateTime(rs.getTimestamp("issuance").getTime()));
				serial.setActivator((rs.getLong("activator") == 0) ? null : new Account(rs.getLong("activator"), null));
				serial.setActivation((rs.getTimestamp("activation") != null) ? new DateTime(rs.getTimestamp("activation").getTime()) : null);
				return serial;
			} else {
				return null;
			}
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, c);
		}
	}

	@Override
	public SerialList list(Product product, long start, long limit)
			throws IOException {
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = DatabaseManager.getConnection(database, false);
			SerialList list = new SerialList();
			// Pages are ordered by id so that start and limit give a repeatable slice, e.g. start
			// 20 and limit 10 return the 21st to 30th serials of the product.
			ps = c.prepareStatement("SELECT * FROM " + table() + " WHERE product = ? ORDER BY id ASC LIMIT ? OFFSET ?");
			ps.setLong(1, product.getId());
			// Binding follows the SQL text: limit comes before offset, though the method takes
			// start first.
			ps.setLong(2, limit);
			ps.setLong(3, start);
			rs = ps.executeQuery();
			while (rs.next()) {
				Serial serial = new Serial();
				serial.setId(rs.getLong("id"));
				serial.setNumber(rs.getString("serial_number"));
				serial.setProduct(new Product(rs.getLong("product")));
				serial.setCount(rs.getLong("count"));
				serial.setDuration(rs.getLong("duration"));
				serial.setIssuer((rs.getLong("issuer") == 0) ? null : new Account(rs.getLong("issuer"), null));
				serial.setIssuance((rs.getTimestamp("issuance") == null) ? null : new DateTime(rs.getTimestamp("issuance").getTime()));
				serial.setActivator((rs.getLong("activator") == 0) ? null : new Account(rs.getLong("activator"), null));
				serial.setActivation((rs.getTimestamp("activation") == null) ? null : new DateTime(rs.getTimestamp("activation").getTime()));
				list.add(serial);
			}
			return list;
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, c);
		}
	}

	@Override
	public long size(Product product) throws IOException {
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = DatabaseManager.getConnection(database, false);
			ps = c.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE product = ? ");
			ps.setLong(1, product.getId());
			rs = ps.executeQuery();
			// An aggregate without GROUP BY yields exactly one row, so next is called without
			// checking its result.
			rs.next();
			return rs.getLong("size");
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, c);
		}
	}
	
	@Override
	public SerialList list(long start, long limit) throws IOException {
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = DatabaseManager.getConnection(database, false);
			SerialList list = new SerialList();
			// Same paging as the product listing, but across all products.
			ps = c.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			ps.setLong(1, limit);
			ps.setLong(2, start);
			rs = ps.executeQuery();
			while (rs.next()) {
				Serial serial = new Serial();
				serial.setId(rs.getLong("id"));
				serial.setNumber(rs.getString("serial_number"));
				serial.setProduct(new Product(rs.getLong("product")));
				serial.setCount(rs.getLong("count"));
				serial.setDuration(rs.getLong("duration"));
				serial.setIssuer((rs.getLong("issuer") == 0) ? null : new Account(rs.getLong("issuer"), null));
				serial.setIssuance((rs.getTimestamp("issuance") == null) ? null : new DateTime(rs.getTimestamp("issuance").getTime()));
				serial.setActivator((rs.getLong("activator") == 0) ? null : new Account(rs.getLong("activator"), null));
				serial.setActivation((rs.getTimestamp("activation") == null) ? null : new DateTime(rs.getTimestamp("activation").getTime()));
				list.add(serial);
			}
			return list;
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, c);
		}
	}

	@Override
	public long size() throws IOException {
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = DatabaseManager.getConnection(database, false);
			// Counts every row in the table; with a size of 45 and a limit of 10, list pages start
			// at 0, 10, 20, 30 and 40, the last holding five serials.
			ps = c.prepareStatement("SELECT count(id) AS size FROM " + table());
			rs = ps.executeQuery();
			rs.next();
			return rs.getLong("size");
			
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, c);
		}
	}

}
