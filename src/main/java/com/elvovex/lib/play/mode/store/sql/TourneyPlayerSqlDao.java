/*
 * Stores tournament participants in one SQL table through JDBC. Each row holds an id, the tourney
 * id, the account id, an optional blob produced by the TourneyCoder, and the status bits as an
 * integer. Each query method gets its own connection from DatabaseManager, runs one prepared
 * statement, maps rows back into TourneyPlayer objects, and releases everything in a finally
 * block. Write methods pass true to getConnection and read methods pass false. Options go through
 * encode on write and decode on read, with null on both sides meaning no option. Any exception,
 * SQL or otherwise, is rethrown as an IOException whose cause is the original.
 */
package com.elvovex.lib.play.mode.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.io.impl.ByteArrayInput;
import com.elvovex.lib.base.io.impl.ByteArrayOutput;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyCoder;
import com.elvovex.lib.play.mode.model.tourney.TourneyList;
import com.elvovex.lib.play.mode.model.tourney.TourneyPlayer;
import com.elvovex.lib.play.mode.model.tourney.TourneyPlayerList;
import com.elvovex.lib.play.mode.store.TourneyPlayerDao;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.serial.SerialBlob;

public class TourneyPlayerSqlDao implements TourneyPlayerDao {

	/**
	 * Database name handed to DatabaseManager for table creation and for every connection.
	 */
	private String database;
	/**
	 * Codec for the option column; only encodeOption and decodeOption are called on it.
	 */
	private TourneyCoder coder;
	/**
	 * Table name is concatenated into every SQL string rather than bound as a parameter, so it
	 * must be a valid identifier for the target database.
	 */
	private String table;
	
	/**
	 * Falls back to the table name t_tourney_player.
	 */
	public TourneyPlayerSqlDao(String database, TourneyCoder coder) {
		this(database, coder, "t_tourney_player");
	}
	
	public TourneyPlayerSqlDao(String database, TourneyCoder coder, String table) {
		this.database = database;
		this.coder = coder;
		this.table = table;
	}
	
	/**
	 * Table creation is delegated to DatabaseManager with a classpath resource built from this
	 * class's package. The dots become slashes, so the path is
	 * com/elvovex/lib/play/mode/store/sql/tourney_player.xml. A SQLException is wrapped as the
	 * cause of an IOException.
	 */
	@Override
	public void setup() throws IOException {	
		// NOTE: we are delegating setup to XML definitions
		try {
			// create table
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/tourney_player.xml", table);
		} catch (SQLException e) {
			// failed!
			throw (IOException)(new IOException().initCause(e));
		}
	}

	/**
	 * Every statement in this class reads the table name through this accessor.
	 */
	public String table() {
		return table;
	}
	
	/**
	 * A null option yields a null buffer, which callers store as SQL NULL instead of an encoded
	 * value.
	 */
	private byte[] encode(Object object) throws IOException {
		byte[] buffer = null;
		
		// encode option
		if (object != null) {
			ByteArrayOutput output = new ByteArrayOutput();
			coder.encodeOption(output, object);
			buffer = output.toByteArray();
		}
		
		// done
		return buffer;
	}
	
	/**
	 * A null buffer yields a null option. Readers also pass null when the stored blob has zero
	 * length, so an empty blob decodes to no option as well.
	 */
	private Object decode(byte[] buffer) throws IOException {
		Object object = null;
		
		// decode option
		if (buffer != null) {
			ByteArrayInput input = new ByteArrayInput(buffer);
			object = coder.decodeOption(input);
		}
		
		// done
		return object;
	}
	
	/**
	 * Takes one of two insert paths depending on the id. An id above zero is written as given. An
	 * id of zero or below is left out so the database generates it, and the generated key is then
	 * written back into the object. For example, a player with id 0 that gets key 17 leaves this
	 * method with getId() returning 17.
	 */
	@Override
	public void create(TourneyPlayer object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, true); 
	    	if (object.getId() > 0) {
	    		// use specified id
	    		statement = connection.prepareStatement("INSERT INTO " + table() + " (id, tourney, account, option_data, status ) VALUES (?, ?, ?, ?, ?)");
	    		statement.setLong(1, object.getId());
	    		statement.setLong(2, object.getTourney().getId());
	    		statement.setLong(3, object.getAccount().getId());
	    		byte[] buffer = encode(object.getOption());	    		
	    		// SerialBlob wraps the encoded bytes; a null option binds SQL NULL to option_data.
	    		statement.setBlob(4, buffer != null ? new SerialBlob(buffer) : null);
	    		// The status BitGroup is persisted as its integer bit pattern and rebuilt from
	    		// that integer on read.
	    		statement.setInt(5, object.getStatus().getBits());
		    	statement.executeUpdate();
	    	} else {
		    	statement = connection.prepareStatement("INSERT INTO " + table() + " (tourney, account, option_data, status ) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
		    	statement.setLong(1, object.getTourney().getId());
		    	statement.setLong(2, object.getAccount().getId()); 
		    	byte[] buffer = encode(object.getOption());	    		
				statement.setBlob(3, buffer != null ? new SerialBlob(buffer) : null);
		    	statement.setInt(4, object.getStatus().getBits());		    	
		    	statement.executeUpdate();		    	
		    	
		    	// get generated id
		    	result = statement.getGeneratedKeys();
		    	result.next();
		    	// The first column of the generated-key row becomes the player's id, so the
		    	// caller's object matches its row once create returns.
		    	object.setId(result.getLong(1));
	    	}
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	// On the explicit-id path result is still null when it reaches closeResources.
        	DatabaseManager.closeResources(result, statement, connection);
        }
	}

	/**
	 * Overwrites tourney, account, option and status for the row whose id matches. executeUpdate's
	 * row count is not read, so an id with no row completes without error.
	 */
	@Override
	public void update(TourneyPlayer object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, true); 
	    	statement = connection.prepareStatement("UPDATE " + table() + " SET tourney = ?, account = ?, option_data = ?, status = ? WHERE id = ?");
	    	statement.setLong(1, object.getTourney().getId());	    	
	    	statement.setLong(2, object.getAccount().getId());
	    	// Placeholders are matched by index, not by call order, so binding status (4) before
	    	// option (3) still lines up with the SQL.
	    	statement.setInt(4, object.getStatus().getBits());
	    	byte[] buffer = encode(object.getOption());
	    	statement.setBlob(3, buffer == null ? null : new SerialBlob(buffer));
	    	statement.setLong(5, object.getId());
	    	statement.executeUpdate();
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(null, statement, connection);
        }	
	}

	/**
	 * Only the id of the given object is used. Deleting an id that has no row raises no error,
	 * because the update count is ignored.
	 */
	@Override
	public void remove(TourneyPlayer object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, true); 
	    	statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
	    	statement.setLong(1, object.getId());
	    	statement.executeUpdate();
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(null, statement, connection);
        }
	}

	/**
	 * Returns null when no row has the id. The tourney and account in the result are new shells
	 * holding only their ids; the account is built with null as its second argument.
	 */
	@Override
	public TourneyPlayer get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false);
	    	statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
	    	statement.setLong(1, id);
	    	result = statement.executeQuery();
	    	
	    	if (result.next()) {
	    		// player found -> return
	    		TourneyPlayer player = new TourneyPlayer();
	    		player.setId(id);
	    		player.setTourney(new Tourney(result.getLong("tourney")));
	    		player.setAccount(new Account(result.getLong("account"), null));
	    		Blob blob = result.getBlob("option_data");
		    	// A missing or zero-length blob becomes null. Blob.getBytes counts positions from
		    	// 1, and the int cast limits the read to blobs shorter than 2^31 bytes.
		    	byte[] buffer = blob != null && blob.length() > 0 ? blob.getBytes(1, (int)blob.length()) : null;
		    	player.setOption(decode(buffer));
	    		player.setStatus(new BitGroup(result.getInt("status")));
	    		
	    		// done
	    		return player;
	    	
	    	} else {
	    		// not found
	    		return null;
	    	}
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }
	}
	
	/**
	 * Looks a player up by tourney and account id. The caller's own Tourney and Account objects
	 * are placed in the result instead of shells. Only the first row returned is used, and null
	 * means no match.
	 */
	@Override
	public TourneyPlayer get(Tourney tourney, Account account) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false);
	    	statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE tourney = ? AND account = ?");
	    	statement.setLong(1, tourney.getId());
	    	statement.setLong(2, account.getId());
	    	result = statement.executeQuery();
	    	
	    	if (result.next()) {
	    		// player found -> return
	    		TourneyPlayer player = new TourneyPlayer();
	    		player.setId(result.getLong("id"));
	    		player.setTourney(tourney);
	    		player.setAccount(account);
	    		Blob blob = result.getBlob("option_data");
		    	byte[] buffer = blob != null && blob.length() > 0 ? blob.getBytes(1, (int)blob.length()) : null;
		    	player.setOption(decode(buffer));
	    		player.setStatus(new BitGroup(result.getInt("status")));
	    		
	    		// done
	    		return player;
	    		
	    	} else {
	    		// not found
	    		return null;
	    	}
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }
	}
	
	/**
	 * Changes only the status column, for every row matching both the tourney id and the account
	 * id. The option and id of those rows are left as they are.
	 */
	@Override
	public void update(Tourney tourney, Account account, BitGroup status) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, true); 
	    	statement = connection.prepareStatement("UPDATE " + table() + " SET status = ? WHERE tourney = ? AND account = ?");
	    	statement.setInt(1, status.getBits());	    	
	    	statement.setLong(2, tourney.getId());
	    	statement.setLong(3, account.getId());
	    	statement.executeUpdate();
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(null, statement, connection);
        }	
	}
	
	/**
	 * Changes only the option column for every row matching the pair. A null option encodes to
	 * null and clears the column.
	 */
	@Override
	public void update(Tourney tourney, Account account, Object option) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, true); 
	    	statement = connection.prepareStatement("UPDATE " + table() + " SET option_data = ? WHERE tourney = ? AND account = ?");
	    	byte[] buffer = encode(option);	   
			statement.setBlob(1, buffer == null ? null : new SerialBlob(buffer));	    	
	    	statement.setLong(2, tourney.getId());
	    	statement.setLong(3, account.getId());
	    	statement.executeUpdate();
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(null, statement, connection);
        }	
	}
	
	/**
	 * Deletes every row of the given tourney in one statement.
	 */
	@Override
	public void clear(Tourney tourney) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, true); 
	    	statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE tourney = ?");
	    	statement.setLong(1, tourney.getId());
	    	statement.executeUpdate();
		
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(null, statement, connection);
        }
	}

	/**
	 * Returns one page of a tourney's players in ascending id order, so consecutive pages neither
	 * overlap nor skip rows while the table is unchanged. For example, start 20 and limit 10
	 * yields the 21st through 30th rows. An empty page gives an empty list, not null.
	 */
	@Override
	public TourneyPlayerList list(Tourney tourney, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false);
	    	TourneyPlayerList list = new TourneyPlayerList();
	    	statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE tourney = ? ORDER BY id ASC LIMIT ? OFFSET ?");
	    	statement.setLong(1, tourney.getId());	    	
	    	// Limit and offset are capped at Integer.MAX_VALUE before binding, so any long above
	    	// it becomes 2147483647.
	    	statement.setLong(2, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);  	
	    	statement.setLong(3, start > Integer.MAX_VALUE ? Integer.MAX_VALUE : start);	    	
	    	result = statement.executeQuery();

    		while (result.next()) {
	    		TourneyPlayer player = new TourneyPlayer();
	    		player.setId(result.getLong("id"));
	    		player.setTourney(tourney);
	    		player.setAccount(new Account(result.getLong("account"), null));
	    		Blob blob = result.getBlob("option_data");
		    	byte[] buffer = blob != null && blob.length() > 0 ? blob.getBytes(1, (int)blob.length()) : null;
		    	player.setOption(decode(buffer));
	    		player.setStatus(new BitGroup(result.getInt("status")));	    		
	    		list.add(player);
    		}

    		return list;
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }
	}
	
	/**
	 * A count query without GROUP BY returns exactly one row, so the single next() call positions
	 * on the count even when it is zero.
	 */
	@Override
	public long size(Tourney tourney) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false); 
	    	statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE tourney = ?");
	    	statement.setLong(1, tourney.getId());	    	
	    	result = statement.executeQuery();
	    	result.next();
    		return result.getLong("size");
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }		
	}

	/**
	 * Filters a tourney's players by status bits before paging. With both mask and set given, rows
	 * match when status AND mask equals set; for example, mask 0110 and set 0010 match status
	 * 1010, since 1010 AND 0110 is 0010. A mask alone matches rows with any mask bit on. A set
	 * alone demands exact equality. With neither, only the tourney filter applies.
	 */
	@Override
	public TourneyPlayerList list(Tourney tourney, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false);
	    	
			// build WHERE clause
			String whereClause = "WHERE tourney = ? ";
			// BITAND is a SQL function the target database must provide; it is only emitted when a
			// mask is given.
			if (statusMask != null) {
				if (statusSet != null) {
					whereClause += "AND BITAND(status, ?) = ? ";
				} else {
					whereClause += "AND BITAND(status, ?) > 0 ";
				}
			} else if (statusSet != null) {
				whereClause += "AND status = ? ";
			}
	    	
	    	TourneyPlayerList list = new TourneyPlayerList();
	    	statement = connection.prepareStatement("SELECT * FROM " + table() + " "+ whereClause + "ORDER BY id ASC LIMIT ? OFFSET ?");
	    	// index walks the placeholders in the order the WHERE clause added them: tourney
	    	// first, then mask, then set, matching the mask-before-set order of "BITAND(status, ?)
	    	// = ?".
	    	int index = 1;
	    	statement.setLong(index++, tourney.getId());	    	
	    	
	    	// set WHERE parameters
	    	if (statusMask != null) {
		    	statement.setInt(index++, statusMask.getBits());
			}
	    	if (statusSet != null) {
		    	statement.setInt(index++, statusSet.getBits());
			}

	    	// set limit
	    	statement.setLong(index++, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);
	    	// Limit and offset always take the last two indexes. With both filters present the
	    	// offset lands on index 5; with none it lands on index 3.
	    	statement.setLong(index++, start > Integer.MAX_VALUE ? Integer.MAX_VALUE : start);
	    	
	    	result = statement.executeQuery();
	    	
    		while (result.next()) {
	    		TourneyPlayer player = new TourneyPlayer();
	    		player.setId(result.getLong("id"));
	    		player.setTourney(tourney);
	    		player.setAccount(new Account(result.getLong("account"), null));
	    		Blob blob = result.getBlob("option_data");
		    	byte[] buffer = blob != null && blob.length() > 0 ? blob.getBytes(1, (int)blob.length()) : null;
		    	player.setOption(decode(buffer));
	    		player.setStatus(new BitGroup(result.getInt("status")));	    		
	    		list.add(player);
    		}

    		return list;
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }
	}
	
	/**
	 * Counts the rows that the filtered list above would page through. It builds an identical
	 * WHERE clause and binding order, so the two methods must be changed together for counts to
	 * agree with pages.
	 */
	@Override
	public long size(Tourney tourney, BitGroup statusSet, BitGroup statusMask) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false); 

			// build WHERE clause
			String whereClause = "WHERE tourney = ? ";
			if (statusMask != null) {
				if (statusSet != null) {
					whereClause += "AND BITAND(status, ?) = ? ";
				} else {
					whereClause += "AND BITAND(status, ?) > 0 ";
				}
			} else if (statusSet != null) {
				whereClause += "AND status = ? ";
			}
			
			// create SELECT statement
	    	statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " " + whereClause);
	    	int index = 1;
	    	statement.setLong(index++, tourney.getId());	    	
	    	
	    	// set WHERE parameters
	    	if (statusMask != null) {
		    	statement.setInt(index++, statusMask.getBits());
			}
	    	if (statusSet != null) {
		    	statement.setInt(index++, statusSet.getBits());
			}
	    	
	    	// execute
	    	result = statement.executeQuery();
	    	result.next();
    		return result.getLong("size");
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }		
	}
	
	/**
	 * Pages an account's entries across tourneys in id order. The account column is not selected;
	 * the caller's Account is attached to every result instead, and each tourney is a shell
	 * carrying only its id.
	 */
	@Override
	public TourneyPlayerList list(Account account, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false);
	    	TourneyPlayerList list = new TourneyPlayerList();
	    	statement = connection.prepareStatement("SELECT id,tourney,option_data,status FROM " + table() + " WHERE account = ? ORDER BY id ASC LIMIT ? OFFSET ?");
	    	statement.setLong(1, account.getId());	    	
	    	statement.setLong(2, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);  	
	    	statement.setLong(3, start > Integer.MAX_VALUE ? Integer.MAX_VALUE : start);	    	
	    	result = statement.executeQuery();

    		while (result.next()) {
	    		TourneyPlayer player = new TourneyPlayer();
	    		player.setId(result.getLong("id"));
	    		player.setTourney(new Tourney(result.getLong("tourney")));
	    		player.setAccount(account);
	    		Blob blob = result.getBlob("option_data");
		    	byte[] buffer = blob != null && blob.length() > 0 ? blob.getBytes(1, (int)blob.length()) : null;
		    	player.setOption(decode(buffer));
	    		player.setStatus(new BitGroup(result.getInt("status")));	    		
	    		list.add(player);
    		}

    		return list;
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }	
	}
	
	/**
	 * Number of rows for the account across all tourneys; zero when it has none.
	 */
	@Override
	public long size(Account account) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false); 
	    	statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE account = ?");
	    	statement.setLong(1, account.getId());	    	
	    	result = statement.executeQuery();
	    	result.next();
    		return result.getLong("size");
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }	
	}

	/**
	 * Applies the same mask and set status filter as the tourney variant, keyed on account
	 * instead. Each tourney in the result is a new shell rebuilt from its id.
	 */
	@Override
	public TourneyPlayerList list(Account account, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false);
	    	
			// build WHERE clause
			String whereClause = "WHERE account = ? ";
			// The clause-building branches mirror those of the tourney-keyed methods, so each
			// combination of mask and set gives the same matching rule here.
			if (statusMask != null) {
				if (statusSet != null) {
					whereClause += "AND BITAND(status, ?) = ? ";
				} else {
					whereClause += "AND BITAND(status, ?) > 0 ";
				}
			} else if (statusSet != null) {
				whereClause += "AND status = ? ";
			}
	    	
	    	TourneyPlayerList list = new TourneyPlayerList();
	    	statement = connection.prepareStatement("SELECT * FROM " + table() + " "+ whereClause + "ORDER BY id ASC LIMIT ? OFFSET ?");
	    	int index = 1;
	    	statement.setLong(index++, account.getId());	    	
	    	
	    	// set WHERE parameters
	    	if (statusMask != null) {
		    	statement.setInt(index++, statusMask.getBits());
			}
	    	if (statusSet != null) {
		    	statement.setInt(index++, statusSet.getBits());
			}

	    	// set limit
	    	statement.setLong(index++, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);
	    	statement.setLong(index++, start > Integer.MAX_VALUE ? Integer.MAX_VALUE : start);
	    	
	    	result = statement.executeQuery();
	    	
    		while (result.next()) {
	    		TourneyPlayer player = new TourneyPlayer();
	    		player.setId(result.getLong("id"));
	    		player.setTourney(new Tourney(result.getLong("tourney")));
	    		player.setAccount(account);
	    		Blob blob = result.getBlob("option_data");
		    	byte[] buffer = blob != null && blob.length() > 0 ? blob.getBytes(1, (int)blob.length()) : null;
		    	player.setOption(decode(buffer));
	    		player.setStatus(new BitGroup(result.getInt("status")));	    		
	    		list.add(player);
    		}

    		return list;
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }	
	}
	
	/**
	 * Counts the rows the account-filtered list would return. Its WHERE clause and binding order
	 * are kept identical to that method.
	 */
	@Override
	public long size(Account account, BitGroup statusSet, BitGroup statusMask) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false); 

			// build WHERE clause
			String whereClause = "WHERE account = ? ";
			if (statusMask != null) {
				if (statusSet != null) {
					whereClause += "AND BITAND(status, ?) = ? ";
				} else {
					whereClause += "AND BITAND(status, ?) > 0 ";
				}
			} else if (statusSet != null) {
				whereClause += "AND status = ? ";
			}
			
			// create SELECT statement
	    	statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " " + whereClause);
	    	int index = 1;
	    	statement.setLong(index++, account.getId());	    	
	    	
	    	// set WHERE parameters
	    	if (statusMask != null) {
		    	statement.setInt(index++, statusMask.getBits());
			}
	    	if (statusSet != null) {
		    	statement.setInt(index++, statusSet.getBits());
			}
	    	
	    	// execute
	    	result = statement.executeQuery();
	    	result.next();
    		return result.getLong("size");
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }		
	}
	
	/**
	 * Runs the same count as size(Tourney), returning the number of rows for that tourney.
	 */
	@Override
	public long count(Tourney tourney) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false); 
	    	statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE tourney = ?");
	    	statement.setLong(1, tourney.getId());	    	
	    	result = statement.executeQuery();
	    	result.next();
    		return result.getLong("size");
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }		
	}

	/**
	 * Returns one count per input tourney, aligned with the list by position, using a single
	 * grouped query. Tourneys with no rows keep 0, and an empty input returns an empty list
	 * without running any statement. For example, ids [5, 9, 5] with three rows for tourney 5
	 * yield [3, 0, 3]. count(account) counts only non-null account values.
	 */
	@Override
	public LongList counts(TourneyList tourneys) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false); 
	    	LongList list = new LongList();
			if (tourneys.size() > 0) {
		    	StringBuilder sb = new StringBuilder();
		    	// Builds one placeholder per tourney, for example "?,?,?" for three, so the IN
		    	// list has exactly as many parameters as the loop below binds.
		    	sb.append('?');
		    	for (int i = 1; i < tourneys.size(); i++) {
		    		sb.append(',').append('?');
		    	}
		    	statement = connection.prepareStatement("SELECT tourney,count(account) AS size FROM " + table() + " WHERE tourney IN (" + sb.toString() + ") GROUP BY tourney");
	    		for (int i = 0; i < tourneys.size(); i++) {
			    	statement.setLong(i+1, tourneys.get(i).getId());
		    		// The result list is filled with a zero per tourney in the same loop, so the
		    		// set calls below always have a slot to overwrite.
		    		list.add(0L);  // additionally initialize list
	    		}
		    	result = statement.executeQuery();
	    		while (result.next()) {
	    			long tid = result.getLong("tourney");
	    			// Each grouped row is matched by a linear scan over the input, so a tourney id
	    			// listed more than once receives its count at every position.
	    			for (int i = 0; i < tourneys.size(); i++) {
	    				if (tourneys.get(i).getId() == tid) {
	    		    		list.set(i, result.getLong("size"));
	    				}
	    			}
	    		}
			}
			
    		// done
    		return list;
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }				
	}		
	
	/**
	 * Total number of rows in the table across all tourneys and accounts.
	 */
	@Override
	public long size() throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try { 
	    	connection = DatabaseManager.getConnection(database, false); 
	    	statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
	    	result = statement.executeQuery();
	    	result.next();
    		return result.getLong("size");
	    	
		} catch (Exception e) {
			// error
			throw (IOException)(new IOException().initCause(e));
        } finally {
        	DatabaseManager.closeResources(result, statement, connection);
        }		
	}
	
}
