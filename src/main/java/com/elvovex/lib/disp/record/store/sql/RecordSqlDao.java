package com.elvovex.lib.disp.record.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.disp.record.model.Record;
import com.elvovex.lib.disp.record.model.RecordList;
import com.elvovex.lib.disp.record.model.RecordType;
import com.elvovex.lib.disp.record.store.RecordDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * The common data access object for accessing the object's data store in a database.
 * Implementation details might vary between different databases.
 * 
 * @see Record
 */
public class RecordSqlDao implements RecordDao {
	
	private String database;
	private String table;
	
	/**
	 * Uses the default table name when only a database is given.
	 */
	public RecordSqlDao(String database) {
		this(database, "t_record");
	}
	
	public RecordSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
 
    @Override
    public void setup() throws IOException {
    	try {
			// The table definition is loaded from record.xml in this class's package, given as a
			// slash-separated resource path.
			DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/record.xml", table);
		} catch (SQLException e) {
			// SQLException is wrapped as the cause so callers deal only with IOException.
			throw (IOException) new IOException().initCause(e);
		}
    }
    
	/**
	 * Get the name of the table.
	 * @return
	 */
	public String table() {
		return table;
	}

	/**
     * Creates the object in the store (INSERT).
     * @param object
     */
	@Override
	public void create(Record object) throws IOException {
		// get connection.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
        try {
		    // get database connection.
		    connection = DatabaseManager.getConnection(database, true);
		    // if an id is set, we use the set id and return the same object (with the same id).
		    if (object.getId() > 0) {
			    // create INSERT statement (with id).
	        	statement = connection.prepareStatement("INSERT INTO " + table() + 
	        	" (id, date_time, record_type, record_source, message ) VALUES (?, ?, ?, ?, ?)");
			    statement.setLong(1, object.getId());
			    statement.setTimestamp(2, new Timestamp(object.getDateTime().getTimestamp()));
			    // The record type is stored by enum ordinal, so reordering or inserting RecordType
			    // constants changes the meaning of rows already stored.
			    statement.setInt(3, object.getRecordType().ordinal());
			    statement.setString(4, object.getSource());
			    statement.setString(5, object.getMessage());
    			statement.executeUpdate();		    	
		    } else {
			    // create INSERT statement (without id).
	        	statement = connection.prepareStatement("INSERT INTO " + table() + 
	        	" (date_time, record_type, record_source, message ) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			    statement.setTimestamp(1, new Timestamp(object.getDateTime().getTimestamp()));
			    statement.setInt(2, object.getRecordType().ordinal());
			    statement.setString(3, object.getSource());
			    statement.setString(4, object.getMessage());
		    	statement.executeUpdate();
			    // get the new record ID and add it to the object.
		    	result = statement.getGeneratedKeys();
		    	// Assumes the insert produced exactly one generated key; its first column becomes
		    	// the id.
		    	result.next();
		    	// set the generated id.
		    	object.setId(result.getLong(1));
		    }
        } catch (Exception e) {
        	// Every failure, including runtime exceptions such as a null date, surfaces as
        	// IOException with the original as cause.
        	throw (IOException) new IOException().initCause(e);
        
        } finally {
        	// Runs on success and failure alike; result may still be null when an id was supplied.
        	DatabaseManager.closeResources(result, statement, connection);
        }
	}
    
    /**
     * Modifies the object in the store (UPDATE).
     * @param object
     */
	@Override
	public void update(Record object) throws IOException {
		// get connection.
		Connection connection = null;
		PreparedStatement statement = null;
        try {
		    // get database connection.
		    connection = DatabaseManager.getConnection(database, true);
		    
		    // create UPDATE statement.
		    // TODO: should we check if the object exists and is persisted prior (may be expensive)?
        	statement = connection.prepareStatement("UPDATE " + table() + 
        	" SET date_time = ?, record_type = ?, record_source = ?, message = ? WHERE id = ?");
		    statement.setTimestamp(1, new Timestamp(object.getDateTime().getTimestamp()));
		    statement.setInt(2, object.getRecordType().ordinal());
		    statement.setString(3, object.getSource());
		    statement.setString(4, object.getMessage());
		    statement.setLong(5, object.getId());
	    	// Updating an id that does not exist changes no rows and raises no error.
	    	statement.executeUpdate();
        	
        } catch (Exception e) {
        	throw (IOException) new IOException().initCause(e);
        
        } finally {
        	DatabaseManager.closeResources(null, statement, connection);
        }
	}
    
    /**
     * Deletes the object from store. The passed object is invalid/illegal after this call.
     * @param object
     */
	@Override
	public void remove(Record object) throws IOException {
		// get connection.
		Connection connection = null;
		PreparedStatement statement = null;
        try {
		    // get database connection.
		    connection = DatabaseManager.getConnection(database, true);

		    // create DELETE statement.
		    // TODO: should we check if the object exists and is persisted prior (may be expensive)?
        	statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
        	statement.setLong(1, object.getId());
        	// Deleting an id that does not exist changes no rows and raises no error.
        	statement.executeUpdate();
		
        } catch (Exception e) {
        	throw (IOException) new IOException().initCause(e);
        
        } finally {
        	DatabaseManager.closeResources(null, statement, connection);
        }
	}
    
    /**
     * Gets the object with the given id or null, if no such object is available in store.
     * @param id
     * @return
     */
	@Override
	public Record get(long id) throws IOException {
		// get connection.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
        try {
		    // get database connection.
		    connection = DatabaseManager.getConnection(database, false);
		    
		    // create SELECT statement.
        	statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
        	statement.setLong(1, id);
        	result = statement.executeQuery();
		    if (result.next() == false) {
		    	return null;
		    } else {
		    	// setup the record object.
		    	Record object = new Record();
		    	object.setId(id);
		    	// date time
		    	Timestamp timestamp = result.getTimestamp("date_time");
		    	// A null date_time column would throw here and surface as IOException.
		    	DateTime dateTime = new DateTime(timestamp.getTime());
		    	object.setDateTime(dateTime);
		    	// Maps the stored ordinal back to the enum; an ordinal outside the current
		    	// constants throws and surfaces as IOException.
		    	object.setRecordType(RecordType.values()[result.getInt("record_type")]);
		    	object.setSource(result.getString("record_source"));
		    	object.setMessage(result.getString("message"));
		    	// return the object.
		    	return object;
		    }
			
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
        
		} finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }
	}
	
	/**
	 * Returns the records with the given ids from the store.
	 * @param ids
	 * @return
	 * @throws IOException
	 */
	@Override
	public RecordList list(LongList ids) throws IOException {
		// get connection.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
        try {
		    // get database connection.
		    connection = DatabaseManager.getConnection(database, false);
		    
		    // the resulting list.
	        RecordList list = new RecordList();

		    // create SELECT statement (if any)
        	if (ids.size() > 0) {
        		// Builds one placeholder per id, e.g. three ids give "?,?,?", so the values stay
        		// bound rather than concatenated.
        		StringBuilder builder = new StringBuilder();
        		builder.append('?');
        		for (int i = 1; i < ids.size(); i++) {
        			builder.append(',').append('?');
        		}
        		// SQL statement...
        		statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id IN (" + builder.toString() + ")");
        		for (int i = 0; i < ids.size(); i++) {
        		    statement.setLong(i + 1, ids.get(i));
        		}
		
		    	result = statement.executeQuery();
        	    // Rows come back in database order, not the order of ids; missing ids are skipped
        	    // and duplicate ids yield one record.
        	    while (result.next()) {
        	    	Record object = new Record();
        	    	object.setId(result.getLong("id"));
        	    	// date time
        	    	Timestamp timestamp = result.getTimestamp("date_time");
        	    	DateTime dateTime = new DateTime(timestamp.getTime());
        	    	object.setDateTime(dateTime);
        	    	object.setRecordType(RecordType.values()[result.getInt("record_type")]);
        	    	object.setSource(result.getString("record_source"));
        	    	object.setMessage(result.getString("message"));
         	        list.add(object);
        	    }
		    }
        	
        	return list;
        	
		} catch (Exception e) {
        	throw (IOException) new IOException().initCause(e);
        
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }
	}

	/**
     * Get a list of objects ordered by id, starting at the given offset and limited in count.
     * @return
     */
	@Override
	public RecordList list(long start, long limit) throws IOException {
		// get connection.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
        try {
		    // get database connection.
		    connection = DatabaseManager.getConnection(database, false);
		    // the resulting list.
        	RecordList list = new RecordList();
		    
		    // create SELECT statement.
        	statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
		    // apply limit.
		    statement.setLong(1, limit);
		    // start is the number of rows skipped, e.g. start 20 and limit 10 return the 21st to
		    // 30th records by id.
		    statement.setLong(2, start);
	    	result = statement.executeQuery();
		    
		    // list all the items...
		    while (result.next()) {
		    	Record object = new Record();
		    	object.setId(result.getLong("id"));
		    	// date time
		    	Timestamp timestamp = result.getTimestamp("date_time");
		    	DateTime dateTime = new DateTime(timestamp.getTime());
		    	object.setDateTime(dateTime);
		    	object.setRecordType(RecordType.values()[result.getInt("record_type")]);
		    	object.setSource(result.getString("record_source"));
		    	object.setMessage(result.getString("message"));
		        list.add(object);
		    }
        	
		    return list;
			
		} catch (Exception e) {
        	throw (IOException) new IOException().initCause(e);
        
		} finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }
	}
	
	/**
	 * Get the size (number of records) in this table.
	 * @return
	 * @throws IOException
	 */
	@Override
	public long size() throws IOException {
		// get connection.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
        try {
		    // get database connection.
		    connection = DatabaseManager.getConnection(database, false);
		    // create SELECT statement.
        	statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
	    	result = statement.executeQuery();
		    
		    // read the count.
		    result.next();
		    long size = result.getLong("size");
        	
		    // return the size.
		    return size;
			
		} catch (Exception e) {
        	throw (IOException) new IOException().initCause(e);
        
		} finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }
	}
	
}
