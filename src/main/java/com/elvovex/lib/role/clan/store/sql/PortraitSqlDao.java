/*
 * Stores portraits in one SQL table and maps rows back to Portrait objects, using JDBC prepared
 * statements with connections and cleanup handled by DatabaseManager. Each method opens a
 * connection, binds the portrait's fields in a fixed column order, runs one statement, and
 * releases the result, statement and connection in a finally block. A picture is split across two
 * columns: a remote picture as a path string and a local picture as a blob of its payload. Reads
 * rebuild whichever one is present, checking a non-empty blob first. Avatars are stored only by
 * ID, with 0 meaning none, and every failure is rethrown as an IOException carrying the original
 * exception as its cause.
 */
package com.elvovex.lib.role.clan.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.disp.avatar.model.Avatar;
import com.elvovex.lib.disp.picture.model.LocalPicture;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.disp.picture.model.RemotePicture;
import com.elvovex.lib.role.clan.model.Portrait;
import com.elvovex.lib.role.clan.model.PortraitList;
import com.elvovex.lib.role.clan.store.PortraitDao;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.sql.rowset.serial.SerialBlob;

/**
 * SQL database implementation of portraits.
 */
public class PortraitSqlDao implements PortraitDao {

	/**
	 * Database key passed to DatabaseManager for every connection and for setup.
	 */
	private String database;
	/**
	 * Table name concatenated into every SQL string, so the column names used below must match the
	 * table that setup builds.
	 */
	private String table;	

	public PortraitSqlDao(String database) {
		// Defaults the table name to t_portrait.
		this(database, "t_portrait");
	}

	public PortraitSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	@Override
	public void setup() throws IOException {
		try { 
			// Builds a resource path from the package name by turning dots into slashes, giving
			// com/elvovex/lib/role/clan/store/sql/portrait.xml, and hands it to DatabaseManager
			// with the table name.
			DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/portrait.xml", table);
		} catch (SQLException ex) {
			// Wraps SQLException so callers only see the IOException declared by the interface.
			throw (IOException) new IOException().initCause(ex);
		}
	}
	
	public String table() {
		// Every query reads the table name through this public, non-final method, so a subclass
		// that overrides it redirects all of them.
		return table;
	}

	/**
	 * Adds a portrait. 
	 */
	@Override
	public void create(Portrait object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
				
			// A positive ID is inserted as given with 12 parameters; an ID of zero or less lets
			// the database generate one, which is then written back onto the object.
			if (object.getId() > 0) {
				// insert with ID
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, avatar, picture_remote, picture_local, website, statement, location, contact, inception, parameters, preferences, creation ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				// A missing avatar is stored as 0, and the read methods turn 0 back into a null
				// avatar.
				statement.setLong(2, object.getAvatar() == null ? 0 : object.getAvatar().getId());
				Picture picture = object.getPicture();
				// Exactly one picture column gets a value for a remote or a local picture, and
				// both are null when there is no picture.
				if (picture == null) {
					// nothing
					statement.setString(3, null);
					statement.setBlob(4, (Blob) null);
				} else if (picture instanceof RemotePicture) {
					// ref
					statement.setString(3, ((RemotePicture) picture).getPath());
					statement.setBlob(4, (Blob) null);
				} else if (picture instanceof LocalPicture) {
					// binary
					statement.setString(3, null);
					// The local payload bytes are wrapped in a SerialBlob so they can be bound as
					// a Blob parameter.
					statement.setBlob(4, new SerialBlob(((LocalPicture) picture).getPayload()));
				}
				statement.setString(5, object.getWebsite());
				statement.setString(6, object.getStatement());
				statement.setString(7, object.getLocation());
				statement.setString(8, object.getContact());
				statement.setTimestamp(9, object.getInception() == null ? null : new Timestamp(object.getInception().getTimestamp()));
				statement.setString(10, object.getParameters());
				// Preferences are stored as the int from getBits; a null preferences object raises
				// an exception here, which the catch turns into an IOException.
				statement.setInt(11,  object.getPreferences().getBits());
				statement.setTimestamp(12, object.getCreation() != null ? new Timestamp(object.getCreation().getTimestamp()) : null);
				statement.executeUpdate();
			} else {
				// insert and generate ID
				statement = connection.prepareStatement("INSERT INTO " + table() + " (avatar, picture_remote, picture_local, website, statement, location, contact, inception, parameters, preferences, creation ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				// The id column is left out, so every index is one lower than in the branch above:
				// avatar is 1, and creation is 11.
				statement.setLong(1, object.getAvatar() == null ? 0 : object.getAvatar().getId());
				Picture picture = object.getPicture();
				if (picture == null) {
					// nothing
					statement.setString(2, null);
					statement.setBlob(3, (Blob) null);
				} else if (picture instanceof RemotePicture) {
					// ref
					statement.setString(2, ((RemotePicture) picture).getPath());
					statement.setBlob(3, (Blob) null);
				} else if (picture instanceof LocalPicture) {
					// binary
					statement.setString(2, null);
					statement.setBlob(3, new SerialBlob(((LocalPicture) picture).getPayload()));
				}
				statement.setString(4, object.getWebsite());
				statement.setString(5, object.getStatement());
				statement.setString(6, object.getLocation());
				statement.setString(7, object.getContact());
				statement.setTimestamp(8, object.getInception() == null ? null : new Timestamp(object.getInception().getTimestamp()));
				statement.setString(9, object.getParameters());
				statement.setInt(10,  object.getPreferences().getBits());
				statement.setTimestamp(11, object.getCreation() == null ? null : new Timestamp(object.getCreation().getTimestamp()));
				statement.executeUpdate();
				// read ID
				result = statement.getGeneratedKeys();
				// Moves to the first generated-key row; its first column is the new ID, and it is
				// set on the caller's object in place.
				result.next();
				object.setId(result.getLong(1));
			}			
			
		} catch (Exception ex) {
			// Catching Exception covers SQLException, SerialBlob failures and runtime errors such
			// as a null preferences object.
			throw (IOException) new IOException().initCause(ex);
		} finally {
			// On the explicit-ID path the result is never assigned, so null is passed for it.
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Updates a portrait. 
	 */
	@Override
	public void update(Portrait object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			// Rewrites every column of the row whose id matches, with the ID bound last as
			// parameter 12; if no row matches, the update changes nothing and no error is raised.
			statement = connection.prepareStatement("UPDATE " + table() + " SET avatar = ?, picture_remote = ?, picture_local = ?, website = ?, statement = ?, location = ?, contact = ?, inception = ?, parameters = ?, preferences = ?, creation = ? WHERE id = ?");
			statement.setLong(1, object.getAvatar() == null ? 0 : object.getAvatar().getId());
			Picture picture = object.getPicture();
			if (picture == null) {
				// nothing
				statement.setString(2, null);
				statement.setBlob(3, (Blob) null);
			} else if (picture instanceof RemotePicture) {
				// ref
				statement.setString(2, ((RemotePicture) picture).getPath());
				statement.setBlob(3, (Blob) null);
			} else if (picture instanceof LocalPicture) {
				// binary
				statement.setString(2, null);
				statement.setBlob(3, new SerialBlob(((LocalPicture) picture).getPayload()));
			}
			statement.setString(4, object.getWebsite());
			statement.setString(5, object.getStatement());
			statement.setString(6, object.getLocation());
			statement.setString(7, object.getContact());
			statement.setTimestamp(8, object.getInception() == null ? null : new Timestamp(object.getInception().getTimestamp()));
			statement.setString(9, object.getParameters());
			statement.setInt(10,  object.getPreferences().getBits());
			statement.setTimestamp(11, object.getCreation() == null ? null : new Timestamp(object.getCreation().getTimestamp()));
			statement.setLong(12, object.getId());
			statement.executeUpdate();

		} catch (Exception ex) {
			throw (IOException) new IOException().initCause(ex);
		} finally {
			// No result set is opened for an update, so null is passed in its place.
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	/**
	 * Removes a portrait. 
	 */
	@Override
	public void remove(Portrait object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			// Deletes by ID alone; the other fields of the object are not used.
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			statement.setLong(1, object.getId());
			statement.executeUpdate();
			
		} catch (Exception ex) {
			throw (IOException) new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}
	
	/**
	 * Returns a portrait by ID. 
	 */
	@Override
	public Portrait get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			// Reads pass false to getConnection where the write methods pass true.
			connection = DatabaseManager.getConnection(database, false);
			
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			
			result = statement.executeQuery();
			// A missing row gives null rather than an exception, and the finally block still
			// closes the resources.
			if (!result.next()) {
				return null;
			}
			Portrait portrait = new Portrait();
			// The ID comes from the argument rather than from the id column.
			portrait.setId(id);
			
			// avatar via ref
			portrait.setAvatar(result.getLong("avatar") == 0 ? null : new Avatar(result.getLong("avatar")));
			// picture
			Blob pictureBlob = result.getBlob("picture_local");
			// A blob is used only if it is non-null and non-empty. For example, an empty blob with
			// a picture_remote value of x falls through to a RemotePicture with path x. With
			// neither value set, the portrait has no picture.
			if (pictureBlob != null && pictureBlob.length() > 0) {
				// local picture
				LocalPicture picture = new LocalPicture();
				// The picture takes the portrait's ID.
				picture.setId(portrait.getId());
				// JDBC blob positions start at 1, so this reads the whole payload from its first
				// byte.
				picture.setPayload(pictureBlob.getBytes(1, (int) pictureBlob.length()));
				portrait.setPicture(picture);
			} else if (result.getString("picture_remote") != null) {
				// remote picture
				RemotePicture picture = new RemotePicture();
				picture.setId(portrait.getId());
				picture.setPath(result.getString("picture_remote"));
				portrait.setPicture(picture);
			} else {
				// no picture
				portrait.setPicture(null);
			}
			// other data
			portrait.setWebsite(result.getString("website"));
			portrait.setStatement(result.getString("statement"));
			portrait.setLocation(result.getString("location"));
			portrait.setContact(result.getString("contact"));
			// SQL timestamps become DateTime values through their millisecond time, and SQL NULL
			// stays null.
			portrait.setInception(result.getTimestamp("inception") == null ? null : new DateTime(result.getTimestamp("inception").getTime()));
			portrait.setParameters(result.getString("parameters"));
			// getInt returns 0 for SQL NULL, so missing preferences become an empty BitGroup.
			portrait.setPreferences(new BitGroup(result.getInt("preferences")));
			portrait.setCreation(result.getTimestamp("creation") == null ? null : new DateTime(result.getTimestamp("creation").getTime()));
			return portrait;
			
		} catch (Exception ex) {
			throw (IOException) new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Returns a list of portraits. 
	 */
	@Override
	public PortraitList list(LongList ids) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			PortraitList list = new PortraitList();
			// An empty ID list returns an empty result without running a query, because an IN
			// clause needs at least one placeholder.
			if (ids.size() > 0) {
				// create WHERE ...
				StringBuilder builder = new StringBuilder();
				// Builds one placeholder for each ID; three IDs give ?,?,?.
				builder.append('?');
				for (int i = 1; i < ids.size(); i++) {
					builder.append(',').append('?');
				}
				
				// create and set statement
				statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id IN (" + builder.toString() + ")");
				for (int i = 0; i < ids.size(); i++) {
					// JDBC parameters are 1-based, so ID i is bound at position i + 1.
					statement.setLong(i + 1, ids.get(i));
				}
				
				result = statement.executeQuery();
				// Rows come back in the order the database returns them, not the order of ids. An
				// ID with no row is simply absent, and a repeated ID matches its row only once.
				while (result.next()) {
					Portrait object = new Portrait();
					// Unlike get, the ID here is read from each row, since several rows are
					// returned.
					object.setId(result.getLong("id"));

					// avatar via ref
					object.setAvatar(result.getLong("avatar") == 0 ? null : new Avatar(result.getLong("avatar")));
					// picture
					Blob pictureBlob = result.getBlob("picture_local");
					if (pictureBlob != null && pictureBlob.length() > 0) {
						// local picture
						LocalPicture picture = new LocalPicture();
						picture.setId(object.getId());
						picture.setPayload(pictureBlob.getBytes(1, (int) pictureBlob.length()));
						object.setPicture(picture);
					} else if (result.getString("picture_remote") != null) {
						// remote picture
						RemotePicture picture = new RemotePicture();
						picture.setId(object.getId());
						picture.setPath(result.getString("picture_remote"));
						object.setPicture(picture);
					} else {
						// no picture
						object.setPicture(null);
					}
					// other data
					object.setWebsite(result.getString("website"));
					object.setStatement(result.getString("statement"));
					object.setLocation(result.getString("location"));
					object.setContact(result.getString("contact"));
					object.setInception(result.getTimestamp("inception") == null ? null : new DateTime(result.getTimestamp("inception").getTime()));
					object.setParameters(result.getString("parameters"));
					object.setPreferences(new BitGroup(result.getInt("preferences")));
					object.setCreation(result.getTimestamp("creation") == null ? null : new DateTime(result.getTimestamp("creation").getTime()));
					list.add(object);
				}
				// return list with actual objects
				return list;
			} else {
				// empty list
				return list;
			}
		} catch (Exception ex) {
			throw (IOException) new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Returns a list of portraits. 
	 */
	@Override
	public PortraitList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			PortraitList list = new PortraitList();
			// Pages by ascending ID. For example, start 20 and limit 10 return the 21st through
			// 30th rows.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			// The limit is bound before the offset because LIMIT comes first in the SQL.
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			while (result.next()) {
				Portrait object = new Portrait();
				object.setId(result.getLong("id"));

				// avatar via ref
				object.setAvatar(result.getLong("avatar") == 0 ? null : new Avatar(result.getLong("avatar")));
				// picture
				Blob pictureBlob = result.getBlob("picture_local");
				if (pictureBlob != null && pictureBlob.length() > 0) {
					// local picture
					LocalPicture picture = new LocalPicture();
					picture.setId(object.getId());
					picture.setPayload(pictureBlob.getBytes(1, (int) pictureBlob.length()));
					object.setPicture(picture);
				} else if (result.getString("picture_remote") != null) {
					// remote picture
					RemotePicture picture = new RemotePicture();
					picture.setId(object.getId());
					picture.setPath(result.getString("picture_remote"));
					object.setPicture(picture);
				} else {
					// no picture
					object.setPicture(null);
				}
				// other data
				object.setWebsite(result.getString("website"));
				object.setStatement(result.getString("statement"));
				object.setLocation(result.getString("location"));
				object.setContact(result.getString("contact"));
				object.setInception(result.getTimestamp("inception") == null ? null : new DateTime(result.getTimestamp("inception").getTime()));
				object.setParameters(result.getString("parameters"));
				object.setPreferences(new BitGroup(result.getInt("preferences")));
				object.setCreation(result.getTimestamp("creation") == null ? null : new DateTime(result.getTimestamp("creation").getTime()));
				list.add(object);
			}
			
			return list;
			
		} catch (Exception ex) {
			throw (IOException) new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	/**
	 * Returns the size of the table. 
	 */
	@Override
	public long size() throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			// count(id) counts the rows whose id is not null, under the alias size.
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			// An aggregate query without GROUP BY returns exactly one row, so the result of next
			// is not checked.
			result.next();
			return result.getLong("size");
			
		} catch (Exception ex) {
			throw (IOException) new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
}
