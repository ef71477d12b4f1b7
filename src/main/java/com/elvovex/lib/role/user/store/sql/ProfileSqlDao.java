/*
 * Persists user profiles as rows of an SQL table, named t_profile unless another name is given,
 * mapping each Profile field to a column and back. create inserts with the caller's id when it is
 * positive; otherwise the database generates the id and it is written back into the profile.
 * update rewrites every column by id, and remove deletes by id. get, the three list overloads and
 * the two size overloads read rows, and each rebuilds a Profile with the same column mapping: -1
 * marks a missing avatar or gender, a picture is held either as a remote path or a local blob, and
 * dates travel as java.sql.Timestamp. Each method opens its own connection through
 * DatabaseManager, closes it in finally, and rethrows failures as IOException with the cause
 * attached.
 */
package com.elvovex.lib.role.user.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.Gender;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.disp.avatar.model.Avatar;
import com.elvovex.lib.disp.picture.model.LocalPicture;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.disp.picture.model.RemotePicture;
import com.elvovex.lib.role.user.model.Profile;
import com.elvovex.lib.role.user.model.ProfileList;
import com.elvovex.lib.role.user.store.ProfileDao;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stores the user account profile in an SQL database.
 * 
 */
public class ProfileSqlDao implements ProfileDao {

    /**
     * Database name used for every connection and for table creation.
     */
    private String database;
    /**
     * Table name concatenated into every SQL string, so it must be a usable SQL identifier.
     */
    private String table;
	
	/**
	 * Uses the default table name t_profile.
	 */
	public ProfileSqlDao(String database) {
		this(database, "t_profile");
	}

	public ProfileSqlDao(String database, String table) {
    	this.database = database;
    	this.table = table;
    }	

	@Override
	public void setup() throws IOException {		
		try {
			// The schema file is resolved from this class's package path, e.g.
			// com/elvovex/lib/role/user/store/sql/profile.xml.
			DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/profile.xml", table);
		} catch (SQLException e) {
			// Converts the SQLException to IOException, keeping the original as the cause.
			IOException io = new IOException();
			io.initCause(e);
			throw io;
		}
	}	
	
	/**
	 * All statements build their SQL from this accessor.
	 */
	public String table() {
		return table;
	}
	
	@Override
    public void create(Profile object) throws IOException {
		// These are null until opened so that closeResources in finally only receives what was
		// actually created.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// open it
			connection = DatabaseManager.getConnection(database, true);

			// A positive id is stored as given, so a profile with id 42 becomes row 42. An id of
			// zero or less takes the other branch, where the database assigns the key.
			if (object.getId() > 0) {
				// with id
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, avatar, picture_remote, picture_local, website, statement, location, contact, gender, birthday, parameters, preferences, creation ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			    statement.setLong(1, object.getId());
			    // A missing avatar is stored as -1. The readers turn -1 back into null, so -1 must
			    // never be a real avatar id.
			    statement.setLong(2, object.getAvatar() == null ? -1 : object.getAvatar().getId());
			    // The picture fills one of two columns. With no picture, both are null. A
			    // RemotePicture stores its path in picture_remote with a null blob. A LocalPicture
			    // stores its payload bytes as a blob with a null path.
			    Picture picture = object.getPicture();
			    if (picture == null) {
			        statement.setString(3, null);
			        statement.setBlob(4, (Blob) null);
			    } else if (picture instanceof RemotePicture) {
			        statement.setString(3, ((RemotePicture) picture).getPath());
			        statement.setBlob(4, (Blob) null);
			    } else if (picture instanceof LocalPicture) {
	                statement.setString(3, null);                   
	                // SerialBlob wraps the in-memory payload byte array so it can be bound as a
	                // Blob parameter.
	                statement.setBlob(4, new javax.sql.rowset.serial.SerialBlob(((LocalPicture) picture).getPayload()));
	            }
	            statement.setString(5, object.getWebsite());
	            statement.setString(6, object.getStatement());
	            statement.setString(7, object.getLocation());
	            statement.setString(8, object.getContact());
	            // Gender is stored by enum ordinal, or -1 when absent. Readers index
	            // Gender.values() with it, so reordering the Gender constants would change the
	            // meaning of rows already stored.
	            statement.setInt(9, object.getGender() != null ? object.getGender().ordinal() : -1);
	            // A birthday is stored as a Timestamp built from DateTime's millisecond value;
	            // null stays null.
	            statement.setTimestamp(10, object.getBirthday() == null ? null : new java.sql.Timestamp(object.getBirthday().getTimestamp()));
	            statement.setString(11, object.getParameters());
	            // Preferences are stored as the BitGroup's int bits. getPreferences() is
	            // dereferenced here, so a null there fails with a NullPointerException, which the
	            // catch block wraps in IOException.
	            statement.setInt(12, object.getPreferences().getBits());
	            statement.setTimestamp(13, object.getCreation() != null ? new java.sql.Timestamp(object.getCreation().getTimestamp()) : null);
	            
			    // INSERT!
			    statement.executeUpdate();
			} else {
				// without id
				statement = connection.prepareStatement("INSERT INTO " + table() + " (avatar, picture_remote, picture_local, website, statement, location, contact, gender, birthday, parameters, preferences, creation ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setLong(1, object.getAvatar() == null ? -1 : object.getAvatar().getId());
			    Picture picture = object.getPicture();
			    if (picture == null) {
			    	statement.setString(2, null);
			    	statement.setBlob(3, (Blob) null);
			    } else if (picture instanceof RemotePicture) {
			    	statement.setString(2, ((RemotePicture) picture).getPath());
			    	statement.setBlob(3, (Blob) null);
		    	} else if (picture instanceof LocalPicture) {
		    		statement.setString(2, null);                   
	                statement.setBlob(3, new javax.sql.rowset.serial.SerialBlob(((LocalPicture) picture).getPayload()));
		        }
				statement.setString(4, object.getWebsite());
		        statement.setString(5, object.getStatement());
		        statement.setString(6, object.getLocation());
		        statement.setString(7, object.getContact());
		        statement.setInt(8, object.getGender() != null ? object.getGender().ordinal() : -1);
		        statement.setTimestamp(9, object.getBirthday() == null ? null : new java.sql.Timestamp(object.getBirthday().getTimestamp()));
		        statement.setString(10, object.getParameters());
		        statement.setInt(11, object.getPreferences().getBits());
		        statement.setTimestamp(12, object.getCreation() == null ? null : new java.sql.Timestamp(object.getCreation().getTimestamp()));
			    
		        // INSERT!
			    statement.executeUpdate();
			    // The generated-keys result set is kept in result so that finally closes it too.
			    result = statement.getGeneratedKeys();
			    result.next();
			    // The new key in the first column is written back into the caller's Profile, so
			    // after create returns the object carries its database id.
			    object.setId(result.getLong(1));
			}
		    
		} catch (Exception e) {
			// Any failure, including one in the key read-back, reaches the caller as an
			// IOException.
			IOException io = new IOException();
			io.initCause(e);
			throw io;
			
		} finally {
			// close it again
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
    public void update(Profile object) throws IOException {
	    Connection connection = null;
	    PreparedStatement statement = null;
        try {
            // open it
            connection = DatabaseManager.getConnection(database, true);
     
            // Every column, including creation, is overwritten from the object, so fields left
            // null on the object become null or -1 in the row.
            statement = connection.prepareStatement("UPDATE " + table() + " SET avatar = ?, picture_remote = ?, picture_local = ?, website = ?, statement = ?, location = ?, contact = ?, gender = ?, birthday = ?, parameters = ?, preferences = ?, creation = ? WHERE id = ?");
            // Avatar, picture, gender and date encoding follow the same rules as in create, so
            // rows written by either method read back the same way.
            statement.setLong(1, object.getAvatar() == null ? -1 : object.getAvatar().getId());
            Picture picture = object.getPicture();
            if (picture == null) {
                statement.setString(2, null);
                statement.setBlob(3, (Blob) null);
            } else if (picture instanceof RemotePicture) {
                statement.setString(2, ((RemotePicture) picture).getPath());
                statement.setBlob(3, (Blob) null);
            } else if (picture instanceof LocalPicture) {
                statement.setString(2, null);                   
				statement.setBlob(3, new javax.sql.rowset.serial.SerialBlob(((LocalPicture) picture).getPayload()));
            }
            statement.setString(4, object.getWebsite());
            statement.setString(5, object.getStatement());
            statement.setString(6, object.getLocation());
            statement.setString(7, object.getContact());
            statement.setInt(8, object.getGender() != null ? object.getGender().ordinal() : -1);
            statement.setTimestamp(9, object.getBirthday() == null ? null : new java.sql.Timestamp(object.getBirthday().getTimestamp()));
            statement.setString(10, object.getParameters());
            statement.setInt(11, object.getPreferences().getBits());
            statement.setTimestamp(12, object.getCreation() == null ? null : new java.sql.Timestamp(object.getCreation().getTimestamp()));
            // The id is bound last, as the WHERE parameter. If no row has that id, the update
            // changes nothing and no error is raised.
            statement.setLong(13, object.getId());
            statement.executeUpdate();
        
        } catch (Exception e) {
            IOException io = new IOException();
            io.initCause(e);
            throw io;
            
        } finally {
            // close it again
            DatabaseManager.closeResources(null, statement, connection);
        }
	}

	@Override
    public void remove(Profile object) throws IOException {
	    Connection connection = null;
	    PreparedStatement statement = null;
	    try {
	        // open it
	        connection = DatabaseManager.getConnection(database, true);
	 
	        // Only the id is used; the other fields of the passed profile are ignored.
	        statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
	        statement.setLong(1, object.getId());
	        statement.executeUpdate();
    
		} catch (Exception e) {
		    IOException io = new IOException();
		    io.initCause(e);
		    throw io;
		    
		} finally {
		    // close it again
		    DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
    public Profile get(long id) throws IOException {
		// Remains null when no row has the id, and that null is returned to the caller.
		Profile profile = null;

		// from SQL DB
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// open it
			connection = DatabaseManager.getConnection(database, false);
			
        	statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
	        statement.setLong(1, id);
	        result = statement.executeQuery();
			if (result.next()) {
				profile = new Profile();
				// The id is taken from the argument instead of the row, since the WHERE clause
				// guarantees they are equal.
				profile.setId(id);
				// An avatar value of -1 becomes null; any other value becomes an Avatar carrying
				// only that id.
				profile.setAvatar(result.getLong("avatar") == -1 ? null : new Avatar(result.getLong("avatar")));
				
				java.sql.Blob pictureBlob = result.getBlob("picture_local");
				// A non-empty local blob takes precedence over a remote path. A null or
				// zero-length blob counts as no local picture, so the code then tries
				// picture_remote, and with neither present the picture is null.
				if ((pictureBlob != null) && (pictureBlob.length() > 0)) {
				    LocalPicture picture = new LocalPicture();
				    picture.setId(profile.getId());
				    // Blob.getBytes counts positions from 1, so this reads the whole blob. The
				    // length is narrowed to int for the byte array.
				    picture.setPayload(pictureBlob.getBytes(1, (int) pictureBlob.length()));
				    profile.setPicture(picture);
				} else if (result.getString("picture_remote") != null) {
				    RemotePicture picture = new RemotePicture();
				    picture.setId(profile.getId());
                    picture.setPath(result.getString("picture_remote"));
                    profile.setPicture(picture);
				} else {
				    profile.setPicture(null);
				}
				
				profile.setWebsite(result.getString("website"));
				profile.setStatement(result.getString("statement"));
				profile.setLocation(result.getString("location"));
				profile.setContact(result.getString("contact"));
				// -1 maps to null; any other value is used as an index into Gender.values(),
				// matching the ordinal stored on write.
				profile.setGender(result.getInt("gender") == -1 ? null : Gender.values()[result.getInt("gender")]);
				profile.setBirthday(result.getTimestamp("birthday") == null ? null : new DateTime(result.getTimestamp("birthday").getTime()));
				profile.setParameters(result.getString("parameters"));
				// The stored int is wrapped back into a BitGroup, the reverse of getBits() on
				// write.
				profile.setPreferences(new BitGroup(result.getInt("preferences")));
				// Creation, like birthday, is converted from Timestamp milliseconds to DateTime,
				// and null stays null.
				profile.setCreation(result.getTimestamp("creation") == null ? null : new DateTime(result.getTimestamp("creation").getTime()));
			}   
			
		} catch (Exception e) {
			IOException io = new IOException();
			io.initCause(e);
			throw io;
			
		} finally {
			// close it again
			DatabaseManager.closeResources(result, statement, connection);
		}         
    	return profile;
	}
    
	@Override
    public ProfileList list(LongList ids) throws IOException {
	    Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        
        try {
            // open it
            connection = DatabaseManager.getConnection(database, false);

            // read all profiles for the given ids!
            ProfileList entries = new ProfileList();
            
            // An empty id list returns an empty ProfileList without a query, because an IN clause
            // needs at least one value.
            if (ids.size() > 0) {
                StringBuilder placeholders = new StringBuilder();
                placeholders.append('?');
                // Builds one placeholder per id; three ids give "?,?,?".
                for (int i = 1; i < ids.size(); i++) placeholders.append(',').append('?');
                
                statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id IN (" + placeholders.toString() + ")");
                for (int i = 0; i < ids.size(); i++) {
                    // JDBC parameters count from 1, hence i + 1 for the list's zero-based index.
                    statement.setLong(i + 1, ids.get(i)); 
                }
                
                result = statement.executeQuery();
                // Rows come back in whatever order the database returns, not in the order of ids.
                // Ids with no row are simply absent, and an id listed twice still matches its row
                // only once.
                while (result.next()) {
                    Profile object = new Profile();
                    object.setId(result.getLong("id"));
                    object.setAvatar(result.getLong("avatar") == -1 ? null : new Avatar(result.getLong("avatar")));
                    
                    // Picture decoding here is the same as in get, except that the picture id
                    // comes from the row's id column.
                    java.sql.Blob pictureBlob = result.getBlob("picture_local");
                    if ((pictureBlob != null) && (pictureBlob.length() > 0)) {
                        LocalPicture picture = new LocalPicture();
                        picture.setId(object.getId());
                        picture.setPayload(pictureBlob.getBytes(1, (int) pictureBlob.length()));
                        object.setPicture(picture);
                    } else if (result.getString("picture_remote") != null) {
                        RemotePicture picture = new RemotePicture();
                        picture.setId(object.getId());
                        picture.setPath(result.getString("picture_remote"));
                        object.setPicture(picture);
                    } else {
                        object.setPicture(null);
                    }
                    
                    object.setWebsite(result.getString("website"));
                    object.setStatement(result.getString("statement"));
                    object.setLocation(result.getString("location"));
                    object.setContact(result.getString("contact"));
                    // Gender, dates and preferences are decoded exactly as in get, so both read
                    // paths agree on the -1 and ordinal conventions.
                    object.setGender(result.getInt("gender") == -1 ? null : Gender.values()[result.getInt("gender")]);
                    object.setBirthday(result.getTimestamp("birthday") == null ? null : new DateTime(result.getTimestamp("birthday").getTime()));
                    object.setParameters(result.getString("parameters"));
                    object.setPreferences(new BitGroup(result.getInt("preferences")));
                    object.setCreation(result.getTimestamp("creation") == null ? null : new DateTime(result.getTimestamp("creation").getTime()));
                    entries.add(object);
                }
            }
            
            return entries; 
            
        } catch (Exception e) {
            IOException io = new IOException();
            io.initCause(e);
            throw io;
            
        } finally {
            // close it again
            DatabaseManager.closeResources(result, statement, connection);
        }
	}
	
	@Override
    public ProfileList list(long start, long limit) throws IOException {
	    Connection connection = null;
	    PreparedStatement statement = null;
	    ResultSet result = null;
	    try {
	        // open it
	        connection = DatabaseManager.getConnection(database, false);

	        // read all profiles in range!
	        ProfileList entries = new ProfileList();
	        
	        // Pages over all profiles in ascending id order. start is the OFFSET and limit the
	        // LIMIT, so start 0 with limit 50 returns the 50 lowest ids.
	        statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
	        statement.setLong(1, limit);
	        statement.setLong(2, start);
	        result = statement.executeQuery();
	        while (result.next()) {
	            Profile object = new Profile();
	            object.setId(result.getLong("id"));
	            object.setAvatar(result.getLong("avatar") == -1 ? null : new Avatar(result.getLong("avatar")));
	            
	            // Same blob-before-path picture selection as get; a zero-length blob falls through
	            // to the remote path.
	            java.sql.Blob pictureBlob = result.getBlob("picture_local");
                if ((pictureBlob != null) && (pictureBlob.length() > 0)) {
                    LocalPicture picture = new LocalPicture();
                    picture.setId(object.getId());
                    picture.setPayload(pictureBlob.getBytes(1, (int) pictureBlob.length()));
                    object.setPicture(picture);
                } else if (result.getString("picture_remote") != null) {
                    RemotePicture picture = new RemotePicture();
                    picture.setId(object.getId());
                    picture.setPath(result.getString("picture_remote"));
                    object.setPicture(picture);
                } else {
                    object.setPicture(null);
                }
	            
	            object.setWebsite(result.getString("website"));
	            object.setStatement(result.getString("statement"));
	            object.setLocation(result.getString("location"));
	            object.setContact(result.getString("contact"));
	            // Ordinal decoding as in get: -1 means no gender.
	            object.setGender(result.getInt("gender") == -1 ? null : Gender.values()[result.getInt("gender")]);
	            object.setBirthday(result.getTimestamp("birthday") == null ? null : new DateTime(result.getTimestamp("birthday").getTime()));
	            object.setParameters(result.getString("parameters"));
	            object.setPreferences(new BitGroup(result.getInt("preferences")));
	            object.setCreation(result.getTimestamp("creation") == null ? null : new DateTime(result.getTimestamp("creation").getTime()));
	            entries.add(object);
	        }
            
	        return entries; 
		    
		} catch (Exception e) {
			IOException io = new IOException();
			io.initCause(e);
			throw io;
			
		} finally {
			// close it again
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
    public long size() throws IOException {
	    Connection connection = null;
	    PreparedStatement statement = null;
	    ResultSet result = null;
	    try {
	        // open it
	        connection = DatabaseManager.getConnection(database, false);
   
	        // Counts every row with no filter; this is the total matching list(start, limit).
	        statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
	        result = statement.executeQuery();
	        // A count without GROUP BY always returns one row, so next() is not checked.
	        result.next();
	        return result.getLong("size");
    	    
		} catch (Exception e) {
			IOException io = new IOException();
			io.initCause(e);
			throw io;
			
		} finally {
			// close it again
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
    public ProfileList list(DateTime begin, DateTime end, long start, long limit) throws IOException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            // open it
            connection = DatabaseManager.getConnection(database, false);

            // read all profiles in range!
            ProfileList entries = new ProfileList();
            
            // Selects profiles whose creation lies in the half-open range [begin, end), newest ids
            // first, unlike the ascending order of list(start, limit). With begin at midnight of
            // one day and end at midnight of the next, a profile created exactly at the second
            // midnight falls into the next range, not this one.
            statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE creation >= ? AND creation < ? ORDER BY id DESC LIMIT ? OFFSET ?");
            // begin and end are dereferenced, so both must be non-null; a null fails and reaches
            // the caller as IOException.
            statement.setTimestamp(1, new java.sql.Timestamp(begin.getTimestamp()));
            statement.setTimestamp(2, new java.sql.Timestamp(end.getTimestamp()));
            statement.setLong(3, limit);
            statement.setLong(4, start);
            result = statement.executeQuery();
            while (result.next()) {
                Profile object = new Profile();
                object.setId(result.getLong("id"));
                object.setAvatar(result.getLong("avatar") == -1 ? null : new Avatar(result.getLong("avatar")));
                
                // Rows whose creation is null never satisfy the range comparisons, so profiles
                // without a creation time are never returned by this overload.
                java.sql.Blob pictureBlob = result.getBlob("picture_local");
                if ((pictureBlob != null) && (pictureBlob.length() > 0)) {
                    LocalPicture picture = new LocalPicture();
                    picture.setId(object.getId());
                    picture.setPayload(pictureBlob.getBytes(1, (int) pictureBlob.length()));
                    object.setPicture(picture);
                } else if (result.getString("picture_remote") != null) {
                    RemotePicture picture = new RemotePicture();
                    picture.setId(object.getId());
                    picture.setPath(result.getString("picture_remote"));
                    object.setPicture(picture);
                } else {
                    object.setPicture(null);
                }
                
                object.setWebsite(result.getString("website"));
                object.setStatement(result.getString("statement"));
                object.setLocation(result.getString("location"));
                object.setContact(result.getString("contact"));
                // Same -1 and ordinal convention for gender as the other readers.
                object.setGender(result.getInt("gender") == -1 ? null : Gender.values()[result.getInt("gender")]);
                object.setBirthday(result.getTimestamp("birthday") == null ? null : new DateTime(result.getTimestamp("birthday").getTime()));
                object.setParameters(result.getString("parameters"));
                object.setPreferences(new BitGroup(result.getInt("preferences")));
                object.setCreation(result.getTimestamp("creation") == null ? null : new DateTime(result.getTimestamp("creation").getTime()));
                entries.add(object);
            }
            
            return entries; 
            
        } catch (Exception e) {
            IOException io = new IOException();
            io.initCause(e);
            throw io;
            
        } finally {
            // close it again
            DatabaseManager.closeResources(result, statement, connection);
        }
    }

	@Override
    public long size(DateTime begin, DateTime end) throws IOException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            // open it
            connection = DatabaseManager.getConnection(database, false);
   
            // Uses the same half-open creation range as the matching list overload, so this count
            // is the total those pages cover.
            statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE creation >= ? AND creation < ?");
            statement.setTimestamp(1, new java.sql.Timestamp(begin.getTimestamp()));
            statement.setTimestamp(2, new java.sql.Timestamp(end.getTimestamp()));
            result = statement.executeQuery();
            result.next();
            // Returns the single aggregate value; an empty range yields 0, not an absent row.
            return result.getLong("size");
            
        } catch (Exception e) {
            IOException io = new IOException();
            io.initCause(e);
            throw io;
            
        } finally {
            // close it again
            DatabaseManager.closeResources(result, statement, connection);
        }
    }	
    
}
