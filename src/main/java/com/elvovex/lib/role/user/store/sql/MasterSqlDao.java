/*
 * Keeps one row per account linking it to a master account, in an SQL table named t_master unless
 * another name is given. setup creates the table from an XML schema resource stored beside the
 * class. setMaster inserts, updates or deletes that link depending on whether a row already exists
 * and whether a master is passed. getMaster reads the link back, and list and size page through
 * and count the accounts linked to one master. Each query method opens its own connection through
 * DatabaseManager, closes it in finally, and rethrows any failure as an IOException whose cause is
 * the original exception.
 */
package com.elvovex.lib.role.user.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.store.MasterDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stores the master account association for an account.
 * 
 */
public class MasterSqlDao implements MasterDao {

	/**
	 * Database name handed to DatabaseManager both when opening connections and when creating the
	 * table.
	 */
	private String database;
	/**
	 * Table name is concatenated into every SQL string rather than bound as a parameter, so it
	 * must be a usable SQL identifier.
	 */
	private String table;
	
	/**
	 * Uses the default table name t_master.
	 */
	public MasterSqlDao(String database) {
		this(database, "t_master");
	}
	
	public MasterSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	@Override
	public void setup() throws IOException {		
		try {
			// The schema file is found from this class's package path, e.g.
			// com/elvovex/lib/role/user/store/sql/master.xml, and the table is created under
			// the configured table name.
			DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/master.xml", table);
		} catch (SQLException e) {
			// Wraps the SQLException so callers only see IOException, and initCause keeps the
			// original available for diagnosis.
			IOException io = new IOException();
			io.initCause(e);
			throw io;
		}
	}	
	
	/**
	 * Every query builds its SQL through this accessor, so the table chosen at construction is
	 * used throughout.
	 */
	public String table() {
		return table;
	}

	@Override
	public void setMaster(Account account, Account master) throws IOException {
		// These start as null so the finally block can close whatever was actually opened before a
		// failure.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
	    try {
	        connection = DatabaseManager.getConnection(database, false);

     	    // check for existing master row
    	    statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE account = ?");
    	    statement.setLong(1, account.getId());
    	    result = statement.executeQuery();
    	    // There are four cases. A row exists and a master is given: the row is updated. A row
    	    // exists and master is null: the row is deleted. No row and a master is given: a row
    	    // is inserted. No row and master is null: nothing happens. For example, setMaster(a,
    	    // null) on an account without a master leaves the table unchanged.
    	    if (result.next()) {
    	    	// master exists
    	    	if (master != null) {
            	    // UPDATE master mapping!
            	    statement = connection.prepareStatement("UPDATE " + table() + " SET master = ? WHERE account = ?");
            	    statement.setLong(1, master.getId());
            	    statement.setLong(2, account.getId());
            	    statement.executeUpdate();
    	    	} else {
        		    // REMOVE existing master mapping!
            	    statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE account = ?");
            	    statement.setLong(1, account.getId());
            	    statement.executeUpdate();
    	    	}
    	    	
    	    } else {
    	    	// no master
    	    	if (master != null) {
    	    		// CREATE new master!
            	    statement = connection.prepareStatement("INSERT INTO " + table() + " (account, master ) VALUES (?, ?)");
            	    statement.setLong(1, account.getId());
            	    statement.setLong(2, master.getId());
            	    statement.executeUpdate();
    	    	}
    	    }
	    } catch (Exception e) {
	    	// Catching Exception also covers runtime failures, such as a NullPointerException from
	    	// a null account, and turns them into IOException as well.
	    	IOException io = new IOException();
			io.initCause(e);
			throw io;
	    	
		} finally {
			// close it again
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public Account getMaster(Account account) throws IOException {
		// Stays null when the account has no master row, and that null is what the caller
		// receives.
		Account m = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// open it
			connection = DatabaseManager.getConnection(database, false);

    	    statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE account = ?");
    	    statement.setLong(1, account.getId());
    	    result = statement.executeQuery();
    	    // With no row, this returns null right away; finally still closes the resources.
    	    if (!result.next()) return m;
			
    	    // Only the master's id comes from the row; the second constructor argument is passed
    	    // as null, so no other master data is loaded here.
    	    m = new Account(result.getLong("master"), null);
    	    
		} catch (Exception e) {
			IOException io = new IOException();
			io.initCause(e);
			throw io;
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
		return m;
	}

	
	
	@Override
	public AccountList list(Account master, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			// open it
			connection = DatabaseManager.getConnection(database, false);

			// read all accounts in range!
			AccountList entries = new AccountList();
			
    	    // Ordering by the table's own id column keeps the pages stable between calls. start is
    	    // the OFFSET and limit is the LIMIT, so start 20 with limit 10 returns the 21st to the
    	    // 30th linked rows.
    	    statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE master = ? ORDER BY id ASC LIMIT ? OFFSET ?");
    	    statement.setLong(1, master.getId());
    	    statement.setLong(2, limit);
    	    statement.setLong(3, start);
    	    result = statement.executeQuery();
    	    while (result.next()) {
    	    	Account m = new Account();
    	    	// Each entry carries only the id taken from the account column; no other account
    	    	// data is read.
    	    	m.setId(result.getLong("account"));		
    	    	entries.add(m);
    	    }
    	    return entries; 
		    
		} catch (Exception e) {
			IOException io = new IOException();
			io.initCause(e);
			throw io;
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}	
	
	@Override
	public long size(Account master) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// open it
			connection = DatabaseManager.getConnection(database, false);

    	    // Uses the same master filter as list, so this total can drive paging over list.
    	    statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE master = ?");
    	    statement.setLong(1, master.getId());
	        result = statement.executeQuery();
			// An aggregate count with no GROUP BY yields exactly one row, which is why next() is
			// called once and its result is not checked.
			result.next();
			return result.getLong("size");
    	    
		} catch (Exception e) {
			IOException io = new IOException();
			io.initCause(e);
			throw io;
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
}
