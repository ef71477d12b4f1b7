/*
 * Stores wall messages in a SQL table (default "t_wall"), each linked by ref_id to an owning
 * reference and holding an account id, a timestamp and text of at most 255 characters. append
 * inserts a message and writes the database-generated id back into the caller's object; update,
 * remove and get then address it by that id. Listing and counting are scoped to one ref_id and
 * come in two forms, all messages or only those newer than a given time; the list and size methods
 * with the same filter pair up for paging, newest first. Each method opens its own DatabaseManager
 * connection, wraps every failure in an IOException and closes its resources in a finally block.
 * setup() has to run once before the table can be used.
 */
package com.elvovex.lib.comm.wall.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.comm.wall.model.WallMessage;
import com.elvovex.lib.comm.wall.model.WallMessageList;
import com.elvovex.lib.comm.wall.store.WallDao;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * The SQL data access implementation for wall messages.
 *
 */
public class WallSqlDao implements WallDao {

    /**
     * Database name passed to DatabaseManager on every call.
     */
    private String database;
    /**
     * Spliced unescaped into every SQL string.
     */
    private String table;

    public WallSqlDao(String database) {
        // Delegates with the default table name.
        this(database, /* table = */ "t_wall");
    }

    public WallSqlDao(String database, String table) {
        // access the database
        this.database = database;
        this.table = table;
    }
    
    /**
     * Creates the table from the wall.xml schema resource found under this class's package path;
     * SQLException is rethrown as an IOException with the original as cause.
     */
    public void setup() throws IOException {
        // setup the database
        try { DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/wall.xml", table); }
        catch (SQLException e) { throw (IOException)new IOException().initCause(e); }  
    }

    public String table() {
        return table;
    }
    
    /**
     * Inserts the message under the given ref and then mutates the passed object by giving it the
     * generated id, so callers can use it with update or remove afterwards. A null account, date
     * or text fails and surfaces as an IOException.
     */
    public void append(long ref, WallMessage object) throws IOException {
    	Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
        	// open connection
        	connection = DatabaseManager.getConnection(database, true);
           
        	// create database entry
            statement = connection.prepareStatement("INSERT INTO " + table() + " (ref_id, account, date_time, message ) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
            statement.setLong(1, ref);
            statement.setLong(2, object.getAccount().getId());
            statement.setTimestamp(3, new Timestamp(object.getDateTime().getTimestamp()));
            // Text longer than 255 characters is cut. Example: a 300-character message stores its
            // first 255 characters, and later reads return only those.
            statement.setString(4, object.getText().length() > 255 ? object.getText().substring(0, 255) : object.getText());
            statement.executeUpdate();
            
            // get id
            result = statement.getGeneratedKeys();
           	result.next();
           	// Reads the first generated key column; if the driver returned no key row, getLong
           	// throws and the insert still stands while an IOException is raised.
           	object.setId(result.getLong(1)); 
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(result, statement, connection);
        }
    }
    
    /**
     * Rewrites account, time and text of the row with this id; ref_id is not changed, so a message
     * cannot move to another ref this way. No matching row means no change and no error.
     */
    public void update(WallMessage object) throws IOException {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
        	// open connection
        	connection = DatabaseManager.getConnection(database, true);
           
        	// update database entry
            statement = connection.prepareStatement("UPDATE " + table() + " SET account = ?, date_time = ?, message = ? WHERE id = ?");
            statement.setLong(1, object.getAccount().getId());
            statement.setTimestamp(2, new Timestamp(object.getDateTime().getTimestamp()));
            // Same 255-character cut as append, so updated text is limited identically.
            statement.setString(3, object.getText().length() > 255 ? object.getText().substring(0, 255) : object.getText());
            statement.setLong(4, object.getId());
            statement.executeUpdate();
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(/* result = */ null, statement, connection);
        }
    }

    /**
     * Only the message's id is used; a message never appended has whatever id its object holds,
     * and a missing row is a silent no-op.
     */
    public void remove(WallMessage object) throws IOException {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            // open connection
            connection = DatabaseManager.getConnection(database, true);

            // prepare statement
            statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
           
            // set parameters
            statement.setLong(1, object.getId());
            
            // execute
            statement.executeUpdate();
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(/* result = */ null, statement, connection);
        }
    }

    /**
     * Returns null when no row matches; otherwise builds a message with the requested id.
     */
    public WallMessage get(long id) throws IOException {
    	WallMessage object = null;
    	
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
        	// open connection
        	connection = DatabaseManager.getConnection(database, /* writable = */ false);
           
        	// read database entry
            statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
            statement.setLong(1, id);
            result = statement.executeQuery();
            if (result.next()) {
            	object = new WallMessage();
            	object.setId(id);
            	// Only the account id is stored, so the Account is rebuilt with a null name;
            	// callers needing the name must resolve it elsewhere.
            	object.setAccount(new Account(result.getLong("account"), /* name = */ null));
            	// A null date_time in the row would throw here and surface as an IOException.
            	object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
            	object.setText(result.getString("message"));
            }
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(result, statement, connection);
        }
    	
        return object;
    }

    /**
     * Deletes every message under the given ref in one statement; a ref with no messages is a
     * no-op.
     */
    public void clear(long ref) throws IOException {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
        	// open connection
        	connection = DatabaseManager.getConnection(database, /* writable = */ true);

        	// prepare statement
        	statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE ref_id = ?");
        	
        	// set parameters
        	statement.setLong(1, ref);
                    	
        	// execute
        	statement.executeUpdate();
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(/* result = */ null, statement, connection);
        }
    }

    /**
     * Returns one page of a ref's messages, newest first, skipping start rows and returning at
     * most limit.
     */
    public WallMessageList list(long ref, long start, long limit) throws IOException {
        
    	// this list
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
        	// open connection
        	connection = DatabaseManager.getConnection(database, /* writable = */ false);

        	// my list
        	WallMessageList list = new WallMessageList();
                        
            // execute
            statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE ref_id = ? ORDER BY date_time DESC LIMIT ? OFFSET ?");
                
        	// set parameters
        	statement.setLong(1, ref);
    		statement.setLong(2, /* limit = */ limit);
    		// OFFSET is bound after LIMIT to follow their order in the SQL text.
    		statement.setLong(3, /* offset = */ start);
    		result = statement.executeQuery();
    		
        	// read out
        	while (result.next()) {
            	WallMessage object = new WallMessage();
            	object.setId(result.getLong("id"));
            	object.setAccount(new Account(result.getLong("account"), /* name = */ null));
            	object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
            	object.setText(result.getString("message"));
            	list.add(object);
        	}

        	// return result
            return list;
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(result, statement, connection);
        }
    }

    /**
     * Counts all messages under one ref, matching the filter of list(ref, start, limit) so both
     * can drive the same paging.
     */
    public long size(long ref) throws IOException {
    	long size = -1;
    	
    	// find size of list..
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
        	// open connection
        	connection = DatabaseManager.getConnection(database, /* writable = */ false);

        	// find count
            statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE ref_id = ?");
            
        	// set parameters
        	statement.setLong(1, ref);
    		
    		// execute
    		result = statement.executeQuery();
    		
    		// read out
            result.next();
            // count(id) always yields one row, so the single next() call is enough even when the
            // ref has no messages.
            size = result.getLong("size");
            
            return size;
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(result, statement, connection);
        }
    }

    /**
     * Same paging as list(ref, start, limit) but limited to messages strictly newer than last.
     */
    public WallMessageList list(long ref, DateTime last, long start, long limit) throws IOException {
    	 // this list
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
        	// open connection
        	connection = DatabaseManager.getConnection(database, /* writable = */ false);

        	// my list
        	WallMessageList list = new WallMessageList();
                        
            // execute
            statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE ref_id = ? AND date_time > ? ORDER BY date_time DESC LIMIT ? OFFSET ?");
                
        	// set parameters
        	statement.setLong(1, ref);
        	// The comparison is strict, so a message stored at exactly the time of last is
        	// excluded.
        	statement.setTimestamp(2, new Timestamp(last.getTimestamp()));
    		statement.setLong(3, /* limit = */ limit);
    		statement.setLong(4, /* offset = */ start);
    		result = statement.executeQuery();
    		
        	// read out
        	while (result.next()) {
            	WallMessage object = new WallMessage();
            	object.setId(result.getLong("id"));
            	object.setAccount(new Account(result.getLong("account"), /* name = */ null));
            	object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
            	object.setText(result.getString("message"));
            	list.add(object);
        	}

        	// return result
            return list;
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(result, statement, connection);
        }
    }

    /**
     * Counts messages under ref that are strictly newer than last, matching the filter of the list
     * method with the same arguments.
     */
    public long size(long ref, DateTime last) throws IOException {
       	// find size of list..
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
    		// open connection
        	connection = DatabaseManager.getConnection(database, /* writable = */ false);

    		// find count
            statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE ref_id = ? AND date_time > ?");
        	
        	// set parameters
        	statement.setLong(1, ref);
        	statement.setTimestamp(2, new Timestamp(last.getTimestamp()));
    		
    		// execute
    		result = statement.executeQuery();
    		
    		// read out
        	result.next();
        	
        	// Returns the count directly; the single row from count(id) is always present.
        	return result.getLong("size");
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }
    }


}
