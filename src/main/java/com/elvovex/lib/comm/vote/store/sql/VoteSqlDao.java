/*
 * Stores Vote records as rows of a SQL table (default "t_vote") with six per-slot counts plus two
 * derived columns, average_count and total_count, that are written on every create and update.
 * Each method opens its own connection through DatabaseManager, writable for changes and read-only
 * for queries, and releases it in a finally block. Every failure, including runtime ones, comes
 * back as an IOException carrying the original cause. setup() has to run once against a fresh
 * database before the other methods can find the table. Reads rebuild only the id and the six
 * counts; the derived columns exist for ordering in list(start, limit).
 */
package com.elvovex.lib.comm.vote.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.comm.vote.model.Vote;
import com.elvovex.lib.comm.vote.model.VoteList;
import com.elvovex.lib.comm.vote.store.VoteDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The SQL data access implementation for votes.
 *
 */
public class VoteSqlDao implements VoteDao {

    /**
     * Database name passed to DatabaseManager on every call; fixed at construction.
     */
    private String database;
    /**
     * Concatenated straight into every SQL string rather than bound as a parameter, so it must be
     * a plain table name.
     */
    private String table;

    public VoteSqlDao(String database) {
        // Delegates with the default table name, so both constructors end up with the same state.
        this(database, /* table = */ "t_vote");
    }

    public VoteSqlDao(String database, String table) {
        // access the database
        this.database = database;
        this.table = table;
    }

    /**
     * Builds the table from the vote.xml schema resource, found by turning this class's package
     * name into a folder path (dots become slashes). A SQLException is rethrown as an IOException
     * whose cause is the original exception.
     */
    public void setup() throws IOException {
        // setup the database
        try { DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/vote.xml", table); }
        catch (SQLException e) { throw (IOException)new IOException().initCause(e); }  
    }

    /**
     * Every statement in this class builds its SQL from this value.
     */
    public String table() {
        return table;
    }
    
    /**
     * Inserts one row using the id already held by the caller's Vote; no key is read back. A null
     * object or a duplicate id fails inside the try and surfaces as an IOException.
     */
    public void create(Vote object) throws IOException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            // open connection
            connection = DatabaseManager.getConnection(database, true);
           
            // prepare statement (create, uses auto-generated keys)
            statement = connection.prepareStatement("INSERT INTO " + table() + " (id, count_0, count_1, count_2, count_3, count_4, count_5, average_count, total_count) " + 
                   "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
            
            // set parameters
            statement.setLong(1, object.getId());
            statement.setLong(2, object.getCount(0));
            statement.setLong(3, object.getCount(1));
            statement.setLong(4, object.getCount(2));
            statement.setLong(5, object.getCount(3));
            statement.setLong(6, object.getCount(4));
            statement.setLong(7, object.getCount(5));
            // The average is kept as a scaled integer and only when at least 7 votes exist.
            // Example: total 10 and average 3.4567 gives 3456 (the cast truncates); total 5 gives
            // -1, so that row sorts below every row with a non-negative stored average.
            statement.setLong(8, object.getTotalCount() >= 7 ? (long)(object.getAverageCount() * 1000) : -1);
            // Stored so rows with equal averages can be ordered by vote volume.
            statement.setLong(9, object.getTotalCount());
            
            // execute
            statement.executeUpdate();
        } catch (Exception e) {
            // Wraps any exception, including a NullPointerException from a null Vote, so callers
            // only handle IOException.
            throw (IOException)new IOException().initCause(e);
        } finally {
            // result is never assigned here, so only the statement and connection are actually
            // released.
            DatabaseManager.closeResources(result, statement, connection);
        }
    }
    
    /**
     * Overwrites all eight count columns of the row with the Vote's id. When no row has that id,
     * executeUpdate changes nothing and, because its return value is ignored, no error is raised.
     */
    public void update(Vote object) throws IOException {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            // open connection
            connection = DatabaseManager.getConnection(database, true);
           
            // prepare statement
            statement = connection.prepareStatement("UPDATE " + table() + " SET count_0 = ?, count_1 = ?, count_2 = ?, count_3 = ?, count_4 = ?, count_5 = ?, average_count = ?, total_count = ?" +
                    " WHERE id = ?");
            
            // set parameters
            statement.setLong(1, object.getCount(0));
            statement.setLong(2, object.getCount(1));
            statement.setLong(3, object.getCount(2));
            statement.setLong(4, object.getCount(3));
            statement.setLong(5, object.getCount(4));
            statement.setLong(6, object.getCount(5));
            // Must stay identical to the derivation in create, or rows written by the two paths
            // would sort inconsistently.
            statement.setLong(7, object.getTotalCount() >= 7 ? (long)(object.getAverageCount() * 1000) : -1);
            statement.setLong(8, object.getTotalCount());
            // The id binds last because it fills the WHERE placeholder after the eight SET
            // placeholders.
            statement.setLong(9, object.getId());
            
            // execute
            statement.executeUpdate();
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(/* result = */ null, statement, connection);
        }
    }

    /**
     * Deleting an id that has no row is silently a no-op.
     */
    public void delete(long id) throws IOException {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            // open connection
            connection = DatabaseManager.getConnection(database, true);

            // prepare statement
            statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
           
            // set parameters
            statement.setLong(1, id);
            
            // execute
            statement.executeUpdate();
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(/* result = */ null, statement, connection);
        }
    }

    /**
     * Returns null when no row matches. Only the six counts are copied into the new Vote;
     * average_count and total_count are not read back.
     */
    public Vote get(long id) throws IOException {
    	Vote object = null;

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            // open connection
            connection = DatabaseManager.getConnection(database, /* writable = */ false);
            
            // create statement
            statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
            
            // set parameters
            statement.setLong(1, id);
            
            // execute
            result = statement.executeQuery();
            
            // At most one row is read, since id is used as the unique key throughout this class.
            if (result.next()) {
                object = new Vote();
                object.setId(id);
                object.setCount(0, result.getLong("count_0")); 
                object.setCount(1, result.getLong("count_1")); 
                object.setCount(2, result.getLong("count_2")); 
                object.setCount(3, result.getLong("count_3")); 
                object.setCount(4, result.getLong("count_4")); 
                object.setCount(5, result.getLong("count_5")); 
            }
            
            // return result
            return object;
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(result, statement, connection);
        }
    }

    /**
     * Returns exactly one entry per requested id, in the requested order, with null where no row
     * exists. An empty id list skips the query and yields an empty list.
     */
    public VoteList list(LongList ids) throws IOException {
        // get all from database filtering for the id's
        VoteList list;
        
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            // open connection
            connection = DatabaseManager.getConnection(database, /* writable = */ false);

            // this list
            list = new VoteList();
           
            // only perform this if we find at least one object..
            if (ids.size() > 0) {
           
                // create SQL query with WHERE IN clause
                StringBuilder builder = new StringBuilder();
                
                // Builds one placeholder per id. For 3 ids: "?" then ",?" twice gives "?,?,?".
                builder.append('?');
                for (int i = 1; i < ids.size(); i++) {
                    builder.append(',').append('?');
                }
                
                statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id IN (" + builder.toString() + ")");
                
                // set all parameters
                for (int i = 0; i < ids.size(); i++) {
                    // JDBC parameters are 1-based, hence i + 1 for the i-th id.
                    statement.setLong(i + 1, ids.get(i));
                }
                
                // execute
                result = statement.executeQuery();
                
                // The database returns rows in no guaranteed order; they are collected first and
                // reordered below.
                while (result.next()) {
                    Vote object = new Vote(); 
                    object.setId(result.getLong("id"));
                    object.setCount(0, result.getLong("count_0")); 
                    object.setCount(1, result.getLong("count_1")); 
                    object.setCount(2, result.getLong("count_2")); 
                    object.setCount(3, result.getLong("count_3")); 
                    object.setCount(4, result.getLong("count_4")); 
                    object.setCount(5, result.getLong("count_5"));
                    list.add(object);
                }
            }

            // see what we found and order in the received order (or null)
            VoteList matchingList = new VoteList();
            // Linear search per requested id, so cost grows with ids.size() times the number of
            // rows found. If an id is repeated, the same Vote instance is added at each of its
            // positions.
            for (int i = 0; i < ids.size(); i++) {
                long id = ids.get(i);
                
                Vote object = null;
                for (int k = 0; k < list.size(); k++) {
                    // A missing id leaves object null, so that position in matchingList holds
                    // null.
                    if (id == list.get(k).getId()) {
                        object = list.get(k);
                        break;
                    }
                }
                
                // add result or null if not found
                matchingList.add(object);
            }
            
            // return result
            return matchingList;
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(result, statement, connection);
        }
    }

    /**
     * Pages through all votes, best rated first; start is the number of rows skipped and limit the
     * page size.
     */
    public VoteList list(long start, long limit) throws IOException {
        // this list
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
        	// open connection
        	connection = DatabaseManager.getConnection(database, /* writable = */ false);

        	// my list
        	VoteList list = new VoteList();
            
            // Sorts by the scaled average and then by total votes. Rows with fewer than 7 votes
            // carry -1, so they land after every row with a non-negative average.
            statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY average_count DESC,total_count DESC LIMIT ? OFFSET ?");
                
        	// set parameters
    		statement.setLong(1, /* limit = */ limit);
    		// Bound second because OFFSET follows LIMIT in the SQL text.
    		statement.setLong(2, /* offset = */ start);

    		// execute
    		result = statement.executeQuery();
    		
        	// read out
        	while (result.next()) {
        	    Vote object = new Vote(); 
                object.setId(result.getLong("id"));
                object.setCount(0, result.getLong("count_0")); 
                object.setCount(1, result.getLong("count_1")); 
                object.setCount(2, result.getLong("count_2")); 
                object.setCount(3, result.getLong("count_3")); 
                object.setCount(4, result.getLong("count_4")); 
                object.setCount(5, result.getLong("count_5"));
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
     * Counts every row in the table. The initial -1 is never returned, since any failure throws
     * instead.
     */
    public long size() throws IOException {
    	long size = -1;
    	
    	// find size of list..
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
        	// open connection
        	connection = DatabaseManager.getConnection(database, /* writable = */ false);

        	// find count
            statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
    		
    		// execute
    		result = statement.executeQuery();
    		
    		// read out
            result.next();
            // count(id) yields one row even for an empty table, so the single next() call above
            // always positions on it.
            size = result.getLong("size");
            
            return size;
        } catch (Exception e) {
            throw (IOException)new IOException().initCause(e);
        } finally {
            DatabaseManager.closeResources(result, statement, connection);
        }
    }
    
}
