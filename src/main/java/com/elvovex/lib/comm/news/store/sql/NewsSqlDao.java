/*
 * Persists news messages in a SQL table and rebuilds them from rows, mapping each NewsMessage
 * field to its own column. Each read or write method obtains a connection from DatabaseManager,
 * runs one prepared statement against the table named at construction, and closes its resources in
 * finally. Any failure is rethrown as an IOException whose cause is the original exception. setup
 * creates the table if it is absent, using a news.xml definition found through the package path. A
 * picture is split across two columns, a remote path string or a local payload blob, and reading
 * prefers the blob when it is non-empty.
 */
package com.elvovex.lib.comm.news.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.comm.news.model.NewsChannel;
import com.elvovex.lib.comm.news.model.NewsChannelList;
import com.elvovex.lib.comm.news.model.NewsMessage;
import com.elvovex.lib.comm.news.model.NewsMessageList;
import com.elvovex.lib.comm.news.store.NewsDao;
import com.elvovex.lib.disp.picture.model.LocalPicture;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.disp.picture.model.RemotePicture;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/** 
 * Stores news entries into an Sql database.
 *  
 * @see NewsMessage
 */
public class NewsSqlDao implements NewsDao {

	/**
	 * Database name handed to DatabaseManager for every connection and for table creation.
	 */
	private String database;
	/**
	 * Concatenated directly into every SQL string, because JDBC parameters can bind values but not
	 * table names.
	 */
	private String table;
	
	/**
	 * Uses the default table name t_news.
	 */
	public NewsSqlDao(String database) {
		this(database, "t_news");
	}
	
	public NewsSqlDao(String database, String table) {
		this.database = database;
		this.table = table;		
	}
	
	@Override
	public void setup() throws IOException {
		// The resource path is the package name with dots turned into slashes plus /news.xml, here
		// com/elvovex/lib/comm/news/store/sql/news.xml; DatabaseManager reads the table definition
		// from it and creates it under the configured table name.
		try {
			// create the table (if it doesn't already exist)
			DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/news.xml", table);
			
		} catch (SQLException e) {
			// initCause returns Throwable, so the cast restores the IOException type for the throw
			// while keeping the SQLException as its cause.
			throw (IOException) new IOException().initCause(e);
		}
	}

	/**
	 * Used when building every statement, so all SQL targets the configured table.
	 */
	public String table() {
		return table;
	}
	
	@Override
	public void create(NewsMessage object) throws IOException {
		// Inserts the message; a positive id is written as given, otherwise the database assigns
		// one and it is stored back on the object.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// Write methods pass true here and read methods pass false; what the flag selects is
			// decided inside DatabaseManager.
			connection = DatabaseManager.getConnection(database, true);

			// An id of 0 or below counts as unassigned and takes the autoincrement branch.
			if (object.getId() > 0) {
				// insert value (id fixed):
				statement = connection.prepareStatement("INSERT INTO " + this.table() + " (id, date_time, channel, author, message_title, message_text, picture_remote, picture_local, website ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				// Timestamp takes milliseconds since the epoch; the read methods reverse this with
				// getTime.
				statement.setTimestamp(2, new Timestamp(object.getDateTime().getTimestamp()));
				// Only the channel name is stored, so the message needs a non-null channel and
				// date-time; otherwise the NullPointerException surfaces as an IOException.
				statement.setString(3, object.getChannel().getName());
				// A missing author is stored as 0, and the read methods turn 0 back into null, so
				// an account with id 0 reads back as no author.
				statement.setLong(4, object.getAuthor() == null ? 0 : object.getAuthor().getId());
				statement.setString(5, object.getTitle());
				statement.setString(6, object.getText());
				Picture picture = object.getPicture();
				// No picture leaves both picture columns null; a RemotePicture fills only
				// picture_remote with its path, and a LocalPicture fills only picture_local with
				// its payload wrapped in a SerialBlob.
				if (picture == null) {
					statement.setString(7, null); 
					statement.setBlob(8, (Blob) null);
				} else if (picture instanceof RemotePicture) {
					statement.setString(7, ((RemotePicture)picture).getPath()); 
					statement.setBlob(8, (Blob) null);
				} else if (picture instanceof LocalPicture) {
					statement.setString(7, null); 
					statement.setBlob(8, new javax.sql.rowset.serial.SerialBlob(((LocalPicture)picture).getPayload()));
				}
				statement.setString(9, object.getWebsite());
				statement.executeUpdate();

			} else {
				// insert value (id autoincrement):
				statement = connection.prepareStatement("INSERT INTO " + this.table() + " (date_time, channel, author, message_title, message_text, picture_remote, picture_local, website ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				// The id column is left out and RETURN_GENERATED_KEYS asks for the key the
				// database creates; every parameter position is one lower than in the fixed-id
				// branch.
				statement.setTimestamp(1, new Timestamp(object.getDateTime().getTimestamp()));
				statement.setString(2, object.getChannel().getName());
				statement.setLong(3, object.getAuthor() == null ? 0 : object.getAuthor().getId());
				statement.setString(4, object.getTitle());
				statement.setString(5, object.getText());
				// Same picture split as above, at positions 6 and 7.
				Picture picture = object.getPicture();
				if (picture == null) {
					statement.setString(6, null); 
					statement.setBlob(7, (Blob) null);
				} else if (picture instanceof RemotePicture) {
					statement.setString(6, ((RemotePicture)picture).getPath()); 
					statement.setBlob(7, (Blob) null);
				} else if (picture instanceof LocalPicture) {
					statement.setString(6, null); 
					statement.setBlob(7, new javax.sql.rowset.serial.SerialBlob(((LocalPicture)picture).getPayload()));
				}
				statement.setString(8, object.getWebsite());
				statement.executeUpdate();
				
				// set the id:
				result = statement.getGeneratedKeys();
				// One row was inserted, so its generated key is the first column of the first row;
				// e.g. a message passed in with id 0 comes back carrying the new row's id.
				result.next();	
				object.setId(result.getLong(1));
			}
			
		} catch (Exception e) {
			// Catching Exception means unchecked failures, such as a null channel, are also
			// reported as IOException.
			throw (IOException) new IOException().initCause(e);
			
		} finally {
			// result is still null on the fixed-id path and on early failures, and it is passed to
			// closeResources either way.
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void update(NewsMessage object) throws IOException {
		// Overwrites every column except id in the row matching the message id; when no row
		// matches, executeUpdate changes nothing and no error is raised.
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);

			statement = connection.prepareStatement("UPDATE " + this.table() + " SET date_time = ?, channel = ?, author = ?, message_title = ?, message_text = ?, picture_remote = ?, picture_local = ?, website = ? WHERE id = ?");
			statement.setTimestamp(1, new Timestamp(object.getDateTime().getTimestamp()));
			statement.setString(2, object.getChannel().getName());
			statement.setLong(3, object.getAuthor() == null ? 0 : object.getAuthor().getId());
			statement.setString(4, object.getTitle());
			statement.setString(5, object.getText());
			// Both picture columns are written on every update, so switching between remote and
			// local clears the column no longer used.
			Picture picture = object.getPicture();
			if (picture == null) {
				statement.setString(6, null); 
				statement.setBlob(7, (Blob) null);
			} else if (picture instanceof RemotePicture) {
				statement.setString(6, ((RemotePicture)picture).getPath()); 
				statement.setBlob(7, (Blob) null);
			} else if (picture instanceof LocalPicture) {
				statement.setString(6, null); 
				statement.setBlob(7, new javax.sql.rowset.serial.SerialBlob(((LocalPicture)picture).getPayload()));
			}
			statement.setString(8, object.getWebsite());
			// id binds last because the WHERE clause follows the SET list.
			statement.setLong(9, object.getId());
			statement.executeUpdate();

		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public void remove(NewsMessage object) throws IOException {
		// Deletes by id alone; the other fields of the message are ignored, and a missing row is
		// not an error.
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);

			statement = connection.prepareStatement("DELETE FROM " + this.table() + " WHERE id = ?");
			statement.setLong(1, object.getId());
			statement.executeUpdate();
			
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public NewsMessage get(long id) throws IOException {
		// Returns the message stored under this id, or null when no row matches.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);

			statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			
			if (result.next()) {
				NewsMessage message = new NewsMessage();
				// The id comes from the argument rather than the row; with the WHERE clause above
				// they are equal.
				message.setId(id);
				message.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				message.setChannel(new NewsChannel(result.getString("channel")));
				// The author is rebuilt as an Account holding only its id, with null as the second
				// constructor argument.
				message.setAuthor(result.getLong("author") == 0 ? null : new Account(result.getLong("author"), null));
				message.setTitle(result.getString("message_title"));
				message.setText(result.getString("message_text"));
				Blob pictureBlob = result.getBlob("picture_local");
				// A non-empty blob wins over picture_remote; a null or empty blob falls through to
				// the remote path, and with neither the picture is null. Either picture kind takes
				// the message id as its own.
				if (pictureBlob != null && pictureBlob.length() > 0) {
					LocalPicture picture = new LocalPicture();
					picture.setId(message.getId());
					// Blob positions start at 1, and the cast to int limits a payload to
					// Integer.MAX_VALUE bytes.
					picture.setPayload(pictureBlob.getBytes(1, (int) pictureBlob.length()));
					message.setPicture(picture);
				} else if (result.getString("picture_remote") != null){
					RemotePicture picture = new RemotePicture();
					picture.setId(message.getId());
					picture.setPath(result.getString("picture_remote"));
					message.setPicture(picture);
				} else {
					message.setPicture(null);
				}
				message.setWebsite(result.getString("website"));
				return message;
				
			} else {
				// none found:
				return null;
			}
			
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public NewsMessageList list(long start, long limit) throws IOException {
		// Returns one page of all messages, highest id first.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			NewsMessageList list = new NewsMessageList();
			
			statement = connection.prepareStatement("SELECT * FROM " + this.table() + " ORDER BY id DESC LIMIT ? OFFSET ?");
			// limit is clamped before binding; e.g. Long.MAX_VALUE becomes 2147483647, while start
			// is bound unchanged.
			statement.setLong(1, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);  // max limit
			// With start 20 and limit 10 the query returns the 21st to 30th rows in descending id
			// order.
			statement.setLong(2, start);
			result = statement.executeQuery();
			
			while (result.next()) {
				// Row mapping matches get, except that the id is read from the row.
				NewsMessage object = new NewsMessage();
				object.setId(result.getLong("id"));
				object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				object.setChannel(new NewsChannel(result.getString("channel")));
				object.setAuthor(result.getLong("author") == 0 ? null : new Account(result.getLong("author"), null));
				object.setTitle(result.getString("message_title"));
				object.setText(result.getString("message_text"));
				Blob pictureBlob = result.getBlob("picture_local");
				if (pictureBlob != null && pictureBlob.length() > 0) {
					LocalPicture picture = new LocalPicture();
					picture.setId(object.getId());
					picture.setPayload(pictureBlob.getBytes(1, (int) pictureBlob.length()));
					object.setPicture(picture);
				} else if (result.getString("picture_remote") != null){
					RemotePicture picture = new RemotePicture();
					picture.setId(object.getId());
					picture.setPath(result.getString("picture_remote"));
					object.setPicture(picture);
				} else {
					object.setPicture(null);
				}
				object.setWebsite(result.getString("website"));
				
				// add to the list:
				list.add(object);
			}
			return list;
			
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size() throws IOException {
		// Counts every row of the table by its id column.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + this.table());
			result = statement.executeQuery();
			
			// An aggregate without GROUP BY always yields one row, so next() is not checked; an
			// empty table gives 0.
			result.next();
			return result.getLong("size");
			
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public NewsMessageList list(NewsChannel channel, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			NewsMessageList list = new NewsMessageList();
			
			statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE channel = ? ORDER BY id DESC LIMIT ? OFFSET ?");
			// The channel argument must be non-null; a null one fails here and becomes an
			// IOException.
			statement.setString(1, channel.getName());
			statement.setLong(2, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);  // max limit
			statement.setLong(3, start);
			result = statement.executeQuery();
			
			while (result.next()) {
				// Each row is mapped exactly as in the unfiltered list, so the channel read back
				// equals the requested name.
				NewsMessage object = new NewsMessage();
				object.setId(result.getLong("id"));
				object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				object.setChannel(new NewsChannel(result.getString("channel")));
				object.setAuthor(result.getLong("author") == 0 ? null : new Account(result.getLong("author"), null));
				object.setTitle(result.getString("message_title"));
				object.setText(result.getString("message_text"));
				Blob pictureBlob = result.getBlob("picture_local");
				if (pictureBlob != null && pictureBlob.length() > 0) {
					LocalPicture picture = new LocalPicture();
					picture.setId(object.getId());
					picture.setPayload(pictureBlob.getBytes(1, (int) pictureBlob.length()));
					object.setPicture(picture);
				} else if (result.getString("picture_remote") != null){
					RemotePicture picture = new RemotePicture();
					picture.setId(object.getId());
					picture.setPath(result.getString("picture_remote"));
					object.setPicture(picture);
				} else {
					object.setPicture(null);
				}
				object.setWebsite(result.getString("website"));
				
				// add to the list:
				list.add(object);
			}
			return list;
			
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(NewsChannel channel) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + this.table() + " WHERE channel = ?");
			statement.setString(1, channel.getName());
			result = statement.executeQuery();
			
			result.next();
			// The single aggregate row is read without checking next(), as in size().
			return result.getLong("size");
			
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public NewsChannelList channelList(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			NewsChannelList list = new NewsChannelList();
			
			statement = connection.prepareStatement("SELECT DISTINCT channel FROM " + this.table() + " ORDER BY channel ASC LIMIT ? OFFSET ?");
			// Same clamp on limit as the message lists; start again acts as the row offset.
			statement.setLong(1, limit > Integer.MAX_VALUE ? Integer.MAX_VALUE : limit);  // max limit
			statement.setLong(2, start);
			result = statement.executeQuery();
			
			while (result.next()) {
				// Built with the no-argument constructor and setName, unlike the read methods
				// above, which pass the name to the constructor.
				NewsChannel object = new NewsChannel();
				object.setName(result.getString("channel"));
								
				// add to the list:
				list.add(object);
			}
			return list;
			
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long channelSize() throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			statement = connection.prepareStatement("SELECT count(DISTINCT channel) AS size FROM " + this.table());
			result = statement.executeQuery();
			
			result.next();
			return result.getLong("size");
			
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
}
