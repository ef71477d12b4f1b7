/*
 * Stores tournaments in one SQL table through JDBC, mapping each Tourney field to a column and
 * back again. Every method opens its own connection from DatabaseManager, binds values to a
 * prepared statement built around the configured table name, and hands result set, statement and
 * connection to closeResources in a finally block. Any exception, including the duplicate-name
 * IllegalArgumentException, leaves as an IOException whose cause is the original exception.
 * Passwords live only in the tourneypass column as a hash, and reads expose only whether one is
 * set. The single-row get methods load icon and image, while every list method skips the picture
 * columns.
 */
package com.elvovex.lib.play.mode.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.disp.picture.model.LocalPicture;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.disp.picture.model.RemotePicture;
import com.elvovex.lib.math.crypto.HashManager;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyFilter;
import com.elvovex.lib.play.mode.model.tourney.TourneyList;
import com.elvovex.lib.play.mode.store.TourneyDao;
import com.elvovex.lib.role.user.model.Account;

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
 * 
 * SQL data access object for a tournament.
 *
 */
public class TourneySqlDao implements TourneyDao {

	// database (or schema)
	private String database;

	// tournament table name
	private String table;

	/**
	 * Creates the DAO.
	 * @param database the database (or schema) name to use
	 */
	public TourneySqlDao(String database) {
		// Uses t_tourney as the table name; every statement in this class reads the name through
		// table().
		this(database, "t_tourney");
	}

	/**
	 * Creates the DAO.
	 * @param database the database (or schema) name to use
	 * @param table the table name to use
	 */
	public TourneySqlDao(String database, String table) {
		// database is what each method passes to DatabaseManager to get its connection; table is
		// the name spliced into every statement.
		this.database = database;
		this.table = table;
	}
	
	/**
	 * Asks DatabaseManager to create the table described by this package's tourney.xml under the
	 * configured name, so the same layout can be set up under a different table name.
	 */
	@Override
	public void setup() throws IOException {
		try {
			// The table layout is read from tourney.xml in this package's resource path, e.g.
			// com/elvovex/lib/play/mode/store/sql/tourney.xml.
			DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/tourney.xml", table);
		} catch (SQLException ex) {
			// initCause returns Throwable, so the result is cast back to IOException; the
			// SQLException stays reachable through getCause().
			throw (IOException)new IOException().initCause(ex);
		}
	}

	/**
	 * The table name is concatenated into the SQL text rather than bound, because JDBC parameters
	 * can stand only for values, not for identifiers.
	 */
	public String table() {
		return table;
	}

	/**
	 * Inserts a new row. A tourney with a positive id is written with that id; otherwise the
	 * database generates the key and it is written back into the passed object with setId, so
	 * callers read the new id from their own object after the call.
	 */
	@Override
	public void create(Tourney object) throws IOException {
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, true);
			
			// check for duplicate name
			stmt = con.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) = ?");
			// Names are compared ignoring case: the column is lowered in SQL and the argument in
			// Java, so creating 'Cup' fails when 'cup' exists. getName() must not be null here.
			stmt.setString(1, object.getName().toLowerCase());
			res = stmt.executeQuery();
			// Thrown inside the try, so the catch below wraps it: callers get an IOException whose
			// cause carries this message key.
			if (res.next()) throw new IllegalArgumentException("error.TourneyNameAlreadyTaken[i18n]: The tournament name is already taken.");
			
			// An id of 0 or below means no id yet; only a positive id takes this explicit-id
			// insert with 18 placeholders.
			if (object.getId() > 0) { // with preset ID
				// creating statement
				stmt = con.prepareStatement("INSERT INTO " + table() + " "
					 + "(id, name, host, scenario, objective, statement, setting, "
					 + "icon_picture_remote, icon_picture_local, image_picture_remote, image_picture_local, "
					 + "description, website, parameter, start_time, progress, cond, inactive ) "
					 + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				// pos is advanced before each bind, so the setters must follow the column order of
				// the INSERT text exactly; adding a column means adding a setter at the matching
				// position.
				int pos = 0;
				stmt.setLong(++pos, object.getId());
				stmt.setString(++pos, object.getName());
				stmt.setLong(++pos, object.getHost() == null ? 0 : object.getHost().getId()); // 0 if no one is the host
				stmt.setString(++pos, object.getScenario());
				stmt.setString(++pos, object.getObjective());
				stmt.setString(++pos, object.getStatement());
				stmt.setString(++pos, object.getSetting());
				
				// Each picture uses two columns: a remote picture writes its path to the _remote
				// column and null to the _local blob, a local picture writes null for the path and
				// its payload bytes as a blob, and no picture writes null to both. get() reads
				// them back in that shape.
				Picture icon = object.getIcon();
				if (icon == null) {
					stmt.setString(++pos, null);
					stmt.setBlob(++pos, (Blob)null); 					
				} else if (icon instanceof RemotePicture) {
					stmt.setString(++pos, ((RemotePicture)icon).getPath()); 					
					stmt.setBlob(++pos, (Blob)null);
				} else if (icon instanceof LocalPicture) {
					stmt.setString(++pos, null);
					stmt.setBlob(++pos, new SerialBlob(((LocalPicture)icon).getPayload())); 					
				}
				
				Picture image = object.getImage();
				if (image == null) {
					stmt.setString(++pos, null);
					stmt.setBlob(++pos, (Blob)null); 					
				} else if (image instanceof RemotePicture) {
					stmt.setString(++pos, ((RemotePicture)image).getPath()); 					
					stmt.setBlob(++pos, (Blob)null);
				} else if (image instanceof LocalPicture) {
					stmt.setString(++pos, null);
					stmt.setBlob(++pos, new SerialBlob(((LocalPicture)image).getPayload())); 					
				}
				
				stmt.setString(++pos, object.getDescription());
				stmt.setString(++pos, object.getWebsite());
				stmt.setString(++pos, object.getParameter());
				// The DateTime is passed to Timestamp as milliseconds; a missing start is stored
				// as NULL, which the read methods turn back into null.
				stmt.setTimestamp(++pos, object.getStart() == null ? null : new Timestamp(object.getStart().getTimestamp()));
				stmt.setString(++pos, object.getProgress());
				// A null condition is stored as 0. Reads always build a BitGroup from the column,
				// so such a tourney comes back with a BitGroup of 0 rather than null.
				stmt.setInt(++pos, (object.getCondition() == null ? 0 : object.getCondition().getBits()));
				// A missing inactive time stays NULL in the column instead of 0, so list(DateTime,
				// ...) and size(DateTime), which test inactive < ?, never pick such a tourney.
				Timestamp inactive = (object.getInactive() != null ? new Timestamp(object.getInactive().getTimestamp()) : null);
				stmt.setTimestamp(++pos, inactive);
				stmt.executeUpdate();
			} else {
				// creating statement
				stmt = con.prepareStatement("INSERT INTO " + table() + " "
						 + "(name, host, scenario, objective, statement, setting, "
						 + "icon_picture_remote, icon_picture_local, image_picture_remote, image_picture_local, "
						 + "description, website, parameter, start_time, progress, cond, inactive ) "
						 + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);

				// Same binding as the explicit-id branch without the id, so positions run 1 to 17;
				// RETURN_GENERATED_KEYS on this statement makes the new key readable after
				// executeUpdate.
				int pos = 0;
				stmt.setString(++pos, object.getName());
				stmt.setLong(++pos, object.getHost() == null ? 0 : object.getHost().getId()); // 0 if no one is the host
				stmt.setString(++pos, object.getScenario());
				stmt.setString(++pos, object.getObjective());
				stmt.setString(++pos, object.getStatement());
				stmt.setString(++pos, object.getSetting());
				
				Picture icon = object.getIcon();
				if (icon == null) {
					stmt.setString(++pos, null);
					stmt.setBlob(++pos, (Blob)null); 					
				} else if (icon instanceof RemotePicture) {
					stmt.setString(++pos, ((RemotePicture)icon).getPath()); 					
					stmt.setBlob(++pos, (Blob)null);
				} else if (icon instanceof LocalPicture) {
					stmt.setString(++pos, null);
					stmt.setBlob(++pos, new SerialBlob(((LocalPicture)icon).getPayload())); 					
				}
				
				Picture image = object.getImage();
				if (image == null) {
					stmt.setString(++pos, null);
					stmt.setBlob(++pos, (Blob)null); 					
				} else if (image instanceof RemotePicture) {
					stmt.setString(++pos, ((RemotePicture)image).getPath()); 					
					stmt.setBlob(++pos, (Blob)null);
				} else if (image instanceof LocalPicture) {
					stmt.setString(++pos, null);
					stmt.setBlob(++pos, new SerialBlob(((LocalPicture)image).getPayload())); 					
				}
				
				stmt.setString(++pos, object.getDescription());
				stmt.setString(++pos, object.getWebsite());
				stmt.setString(++pos, object.getParameter());
				stmt.setTimestamp(++pos, object.getStart() == null ? null : new Timestamp(object.getStart().getTimestamp()));
				stmt.setString(++pos, object.getProgress());
				stmt.setInt(++pos, (object.getCondition() == null ? 0 : object.getCondition().getBits()));
				Timestamp inactive = (object.getInactive() == null ? null : new Timestamp(object.getInactive().getTimestamp()));
				stmt.setTimestamp(++pos, inactive);
				stmt.executeUpdate();
			
				// set new key
				res = stmt.getGeneratedKeys();
				// One row was inserted, so the key result set has one row whose first column is
				// the new id.
				res.next();
				object.setId(res.getLong(1));
			}
			
		} catch (Exception ex) {
			// Catches Exception rather than only SQLException, so the duplicate-name error and any
			// runtime failure while binding are wrapped the same way.
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
	}

	/**
	 * Overwrites every column except tourneypass for the row with the tourney's id; the password
	 * changes only through change(). An id with no row updates nothing and raises no error.
	 */
	@Override
	public void update(Tourney object) throws IOException {
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, true);
			
			// check for duplicate name
			stmt = con.prepareStatement("SELECT id FROM " + table() + " WHERE LOWER(name) = ?");
			stmt.setString(1, object.getName().toLowerCase());
			res = stmt.executeQuery();
			// The name may be kept or recased on its own row. E.g. tourney 5 renamed from 'Alpha'
			// to 'ALPHA': the query finds id 5, equal to getId(), so it passes; if tourney 8 held
			// 'alpha', the error is thrown.
			if (res.next() && !(res.getLong("id") == object.getId())) throw new IllegalArgumentException("error.TourneyNameAlreadyTaken[i18n]: The tournament name is already taken.");
			
			// creating statement
			stmt = con.prepareStatement("UPDATE " + table()
					+ " SET name = ?, host = ?, scenario = ?, objective = ?, statement = ?, setting = ?, "
					+ "icon_picture_remote = ?, icon_picture_local = ?, image_picture_remote = ?, image_picture_local = ?, "
					+ "description = ?, website = ?, parameter = ?, start_time = ?, progress = ?, cond = ?, inactive = ? "
					+ "WHERE id = ?");
			
			int pos = 0;
			stmt.setString(++pos, object.getName());
			stmt.setLong(++pos, object.getHost() == null ? 0 : object.getHost().getId()); // 0 if no one is the host
			stmt.setString(++pos, object.getScenario());
			stmt.setString(++pos, object.getObjective());
			stmt.setString(++pos, object.getStatement());
			stmt.setString(++pos, object.getSetting());
			
			// Both columns of each picture are written on every update, so a null icon or image
			// clears whatever picture was stored before.
			Picture icon = object.getIcon();
			if (icon == null) {
				stmt.setString(++pos, null);
				stmt.setBlob(++pos, (Blob)null); 					
			} else if (icon instanceof RemotePicture) {
				stmt.setString(++pos, ((RemotePicture)icon).getPath()); 					
				stmt.setBlob(++pos, (Blob)null); // making sure no old value remains
			} else if (icon instanceof LocalPicture) {
				stmt.setString(++pos, null); // making sure no old value remains 					
				stmt.setBlob(++pos, new SerialBlob(((LocalPicture)icon).getPayload())); 					
			}
			
			Picture image = object.getImage();
			if (image == null) {
				stmt.setString(++pos, null);
				stmt.setBlob(++pos, (Blob)null); 					
			} else if (image instanceof RemotePicture) {
				stmt.setString(++pos, ((RemotePicture)image).getPath()); 					
				stmt.setBlob(++pos, (Blob)null); // making sure no old value remains
			} else if (image instanceof LocalPicture) {
				stmt.setString(++pos, null); // making sure no old value remains 					
				stmt.setBlob(++pos, new SerialBlob(((LocalPicture)image).getPayload())); 					
			}
			
			stmt.setString(++pos, object.getDescription());
			stmt.setString(++pos, object.getWebsite());
			stmt.setString(++pos, object.getParameter());
			stmt.setTimestamp(++pos, object.getStart() == null ? null : new Timestamp(object.getStart().getTimestamp()));
			stmt.setString(++pos, object.getProgress());
			stmt.setInt(++pos, (object.getCondition() == null ? 0 : object.getCondition().getBits()));
			Timestamp inactive = (object.getInactive() != null ? new Timestamp(object.getInactive().getTimestamp()) : null);
			stmt.setTimestamp(++pos, inactive);
			// The id goes last because the WHERE placeholder follows the 17 SET placeholders,
			// making it parameter 18.
			stmt.setLong(++pos, object.getId());
			stmt.executeUpdate();
			
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
	}

	/**
	 * Checks a password against the stored hash. An unknown id gives false; no password given and
	 * none stored gives true; otherwise a hash must be stored and equal the hash of the given
	 * password computed with the same id, as change() writes it. A password given for a tourney
	 * without one gives false.
	 */
	@Override
	public boolean valid(long id, String password) throws IOException {
		// Returned only on the path where neither side has a password; every other path returns
		// from inside the try.
		boolean validPassword = true;
		
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, false);
			
			// preparing statement
			stmt = con.prepareStatement("SELECT tourneypass FROM " + table() + " WHERE id = ?");
			
			// set parameters
			stmt.setLong(1, id);
			
			// execute statement
			res = stmt.executeQuery();

			if (!res.next()) {
				// doesn't exist, not valid!
				return false;
				
			} else {
				// check password
				if (password == null && res.getString("tourneypass") == null) {
					// no password
				} else {
					// password check
					return res.getString("tourneypass") != null && res.getString("tourneypass").equals(HashManager.hashStringToBase64(password, id));
				}
				
			}
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
		
		return validPassword;
	}

	/**
	 * Writes the hash of password computed with the id, or NULL when password is null, which
	 * removes the password so valid(id, null) then returns true. valid() must recompute the hash
	 * with the same arguments. An unknown id changes no row.
	 */
	@Override
	public void change(long id, String password) throws IOException {
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, true);
			
			// creating statement
			stmt = con.prepareStatement("UPDATE " + table() + " SET tourneypass = ? WHERE id = ?");
			
			// set parameters
			stmt.setString(1, password == null ? null : HashManager.hashStringToBase64(password, id));
			stmt.setLong(2, id);
			
			// execute statement
			stmt.executeUpdate();
			
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			// No result set is opened here, so null is passed in its place.
			DatabaseManager.closeResources(null, stmt, con);
		}		
	}

	/**
	 * Deletes by the tourney's id alone; the other fields of object are not read, and a missing
	 * row is not an error.
	 */
	@Override
	public void remove(Tourney object) throws IOException {
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, true);
			
			// creating statement
			stmt = con.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			
			// set parameters
			stmt.setLong(1, object.getId());
			
			// execute statement
			stmt.executeUpdate();
			
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(null, stmt, con);
		}		

	}

	/**
	 * Loads one full row, pictures included, or returns null when no row has this id.
	 */
	@Override
	public Tourney get(long id) throws IOException {
		Tourney tourney = null;
		
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, false);
			
			// preparing statement
			stmt = con.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			
			// set parameters
			stmt.setLong(1, id);
			
			// execute statement
			res = stmt.executeQuery();
			// The id is matched exactly, so only the first row is read.
			if (!res.next()) {
				// doesn't exist!
				return null;
				
			} else {
				// object exists!
				tourney = new Tourney();
				// The argument is used directly since the WHERE clause matched it exactly.
				tourney.setId(id);
				tourney.setName(res.getString("name"));
				// Only whether a hash is stored is passed on; the hash itself is not put into the
				// Tourney.
				tourney.setPassword(res.getString("tourneypass") != null);
				tourney.setHost(res.getLong("host") == 0 ? null : new Account(res.getLong("host"), null)); // 0 means no one is the host
				tourney.setScenario(res.getString("scenario"));
				tourney.setObjective(res.getString("objective"));
				tourney.setStatement(res.getString("statement"));
				tourney.setSetting(res.getString("setting"));

				// A non-empty local blob wins over a remote path, so if both columns were filled
				// the bytes are used, and an empty blob falls through to the path check. Blob
				// positions start at 1 and the length is cast to int, so the whole blob is read in
				// one call.
				Blob localByteIcon = res.getBlob("icon_picture_local");
				if (localByteIcon != null && localByteIcon.length() > 0) {
					LocalPicture iconPic = new LocalPicture();
					// The picture takes the tourney's id; icon and image share it.
					iconPic.setId(tourney.getId());
					iconPic.setPayload(localByteIcon.getBytes(1, (int)localByteIcon.length()));
					tourney.setIcon(iconPic);
				} else if (res.getString("icon_picture_remote") != null) {
					RemotePicture iconPic = new RemotePicture();
					iconPic.setId(tourney.getId());
					iconPic.setPath(res.getString("icon_picture_remote"));
					tourney.setIcon(iconPic);					
				} else {
					tourney.setIcon(null); // making sure it is NULL
				}

				Blob localByteImage = res.getBlob("image_picture_local");
				if (localByteImage != null && localByteImage.length() > 0) {
					LocalPicture imagePic = new LocalPicture();
					imagePic.setId(tourney.getId());
					imagePic.setPayload(localByteImage.getBytes(1, (int)localByteImage.length()));
					tourney.setImage(imagePic);
				} else if (res.getString("image_picture_remote") != null) {
					RemotePicture imagePic = new RemotePicture();
					imagePic.setId(tourney.getId());
					imagePic.setPath(res.getString("image_picture_remote"));
					tourney.setImage(imagePic);					
				} else {
					tourney.setImage(null); // making sure it is NULL
				}
				
				tourney.setDescription(res.getString("description"));
				tourney.setWebsite(res.getString("website"));
				tourney.setParameter(res.getString("parameter"));
				// Reads back the millisecond value written by create and update; NULL stays null.
				tourney.setStart(res.getTimestamp("start_time") == null ? null : new DateTime(res.getTimestamp("start_time").getTime()));
				tourney.setProgress(res.getString("progress"));
				// A BitGroup is always built, so condition is never null after a read; a NULL cond
				// reads as 0 through getInt.
				tourney.setCondition(new BitGroup(res.getInt("cond")));
				tourney.setInactive(res.getTimestamp("inactive") == null ? null : new DateTime(res.getTimestamp("inactive").getTime())); // NULL is used for inactive (instead of 0) 
			}
			
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
		
		// return the retrieved object
		return tourney;
	}

	/**
	 * Same row mapping as get(long), but the row is found by name ignoring case, and null is
	 * returned when none matches. create and update reject a name already in use in another case,
	 * so at most one row is expected.
	 */
	@Override
	public Tourney get(String name) throws IOException {
		Tourney tourney = null;
		
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, false);
			
			// preparing statement
			stmt = con.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) = ?");
			
			// set parameters
			stmt.setString(1, name.toLowerCase());
			
			// execute statement
			res = stmt.executeQuery();
			if (!res.next()) {
				// doesn't exist!
				return null;
				
			} else {
				// object exists!
				tourney = new Tourney();
				// Unlike get(long), the id must come from the row because the lookup was by name.
				tourney.setId(res.getLong("id"));
				tourney.setName(res.getString("name"));
				tourney.setPassword(res.getString("tourneypass") != null);
				tourney.setHost(res.getLong("host") == 0 ? null : new Account(res.getLong("host"), null)); // 0 means no one is the host
				tourney.setScenario(res.getString("scenario"));
				tourney.setObjective(res.getString("objective"));
				tourney.setStatement(res.getString("statement"));
				tourney.setSetting(res.getString("setting"));

				Blob localByteIcon = res.getBlob("icon_picture_local");
				if (localByteIcon != null && localByteIcon.length() > 0) {
					LocalPicture iconPic = new LocalPicture();
					iconPic.setId(tourney.getId());
					iconPic.setPayload(localByteIcon.getBytes(1, (int)localByteIcon.length()));
					tourney.setIcon(iconPic);
				} else if (res.getString("icon_picture_remote") != null) {
					RemotePicture iconPic = new RemotePicture();
					iconPic.setId(tourney.getId());
					iconPic.setPath(res.getString("icon_picture_remote"));
					tourney.setIcon(iconPic);					
				} else {
					tourney.setIcon(null); // making sure it is NULL
				}

				Blob localByteImage = res.getBlob("image_picture_local");
				if (localByteImage != null && localByteImage.length() > 0) {
					LocalPicture imagePic = new LocalPicture();
					imagePic.setId(tourney.getId());
					imagePic.setPayload(localByteImage.getBytes(1, (int)localByteImage.length()));
					tourney.setImage(imagePic);
				} else if (res.getString("image_picture_remote") != null) {
					RemotePicture imagePic = new RemotePicture();
					imagePic.setId(tourney.getId());
					imagePic.setPath(res.getString("image_picture_remote"));
					tourney.setImage(imagePic);					
				} else {
					tourney.setImage(null); // making sure it is NULL
				}
				
				tourney.setDescription(res.getString("description"));
				tourney.setWebsite(res.getString("website"));
				tourney.setParameter(res.getString("parameter"));
				tourney.setStart(res.getTimestamp("start_time") == null ? null : new DateTime(res.getTimestamp("start_time").getTime()));
				tourney.setProgress(res.getString("progress"));
				tourney.setCondition(new BitGroup(res.getInt("cond")));
				tourney.setInactive(res.getTimestamp("inactive") == null ? null : new DateTime(res.getTimestamp("inactive").getTime())); // NULL is used for inactive (instead of 0) 
			}
			
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
		
		// return the retrieved object
		return tourney;
	}

	/**
	 * Returns the tourneys whose ids appear in the list, in whatever order the database returns
	 * them; ids without a row are skipped and a repeated id still matches its row once. Picture
	 * columns are not selected, so icon and image are never set on these objects.
	 */
	@Override
	public TourneyList list(LongList ids) throws IOException {
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, false); 

			TourneyList tourneys = new TourneyList();
			
			// preparing statement
			if (ids.size() > 0) {
				// One placeholder per id: 3 ids give '?,?,?'.
				StringBuilder subListParams = new StringBuilder();
				subListParams.append('?');
				for (int i = 1; i < ids.size(); i++) {
					subListParams.append(',').append('?');
				}

				stmt = con.prepareStatement(
						"SELECT id,name,tourneypass,host,scenario,objective,statement,setting,description,website,parameter,start_time,progress,cond,inactive "
						+ "FROM " + table() + " WHERE id IN ("  + subListParams.toString() + ")");
			
				// JDBC placeholders count from 1, so the id at list index i is bound at i + 1.
				for (int i = 0; i < ids.size(); i++) {
					stmt.setLong(i + 1, ids.get(i));
				}
				
				// execute statement
				res = stmt.executeQuery();
				while (res.next()) {
					Tourney object = new Tourney();
					object.setId(res.getLong("id"));
					object.setName(res.getString("name"));
					object.setPassword(res.getString("tourneypass") != null);
					object.setHost(res.getLong("host") == 0 ? null : new Account(res.getLong("host"), null)); // 0 means no one is the host
					object.setScenario(res.getString("scenario"));
					object.setObjective(res.getString("objective"));
					object.setStatement(res.getString("statement"));
					object.setSetting(res.getString("setting"));
					
					object.setDescription(res.getString("description"));
					object.setWebsite(res.getString("website"));
					object.setParameter(res.getString("parameter"));
					object.setStart(res.getTimestamp("start_time") == null ? null : new DateTime(res.getTimestamp("start_time").getTime()));
					object.setProgress(res.getString("progress"));
					object.setCondition(new BitGroup(res.getInt("cond")));
					object.setInactive(res.getTimestamp("inactive") == null ? null : new DateTime(res.getTimestamp("inactive").getTime())); // NULL is used for inactive (instead of 0) 
					tourneys.add(object);
				}
			}
			
			// return result
			return tourneys;
			
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
	}

	/**
	 * Pages through all tourneys by ascending id; start is the number of rows skipped and limit
	 * the page size. E.g. start 20 and limit 10 return the 21st to 30th tourney by id. Pictures
	 * are not loaded.
	 */
	@Override
	public TourneyList list(long start, long limit) throws IOException {
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, false); 

			TourneyList tourneys = new TourneyList();
			
			// preparing statement
			stmt = con.prepareStatement(
					"SELECT id,name,tourneypass,host,scenario,objective,statement,setting,description,website,parameter,start_time,progress,cond,inactive "
					+ "FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			
			// set parameters
			stmt.setLong(1, limit);
			// LIMIT comes before OFFSET in the SQL, so limit binds to 1 and start to 2.
			stmt.setLong(2, start);
			
			// execute statement
			res = stmt.executeQuery();
			// Each row is mapped like get(long) minus the pictures; the same block repeats in
			// every list method, so a new column must be added to each.
			while (res.next()) {
				Tourney object = new Tourney();
				object.setId(res.getLong("id"));
				object.setName(res.getString("name"));
				object.setPassword(res.getString("tourneypass") != null);
				object.setHost(res.getLong("host") == 0 ? null : new Account(res.getLong("host"), null)); // 0 means no one is the host
				object.setScenario(res.getString("scenario"));
				object.setObjective(res.getString("objective"));
				object.setStatement(res.getString("statement"));
				object.setSetting(res.getString("setting"));
				
				object.setDescription(res.getString("description"));
				object.setWebsite(res.getString("website"));
				object.setParameter(res.getString("parameter"));
				object.setStart(res.getTimestamp("start_time") == null ? null : new DateTime(res.getTimestamp("start_time").getTime()));
				object.setProgress(res.getString("progress"));
				object.setCondition(new BitGroup(res.getInt("cond")));
				object.setInactive(res.getTimestamp("inactive") == null ? null : new DateTime(res.getTimestamp("inactive").getTime())); // NULL is used for inactive (instead of 0) 
				tourneys.add(object);
			}
			
			// return result
			return tourneys;
			
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
	}

	/**
	 * Counts all rows in the table.
	 */
	@Override
	public long size() throws IOException {
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, false); 

			// preparing statement
			stmt = con.prepareStatement("SELECT count(id) AS size FROM " + table());
			
			// execute statement
			res = stmt.executeQuery();
			// COUNT always yields exactly one row, so next() finds it without a check and an empty
			// table gives 0.
			res.next();
			
			return res.getLong("size");
			
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
	}

	/**
	 * Pages through tourneys matching every non-null criterion of the filter, ordered by inactive
	 * time; a null filter, or one whose criteria are all null, selects every row. Where rows with
	 * NULL inactive sort depends on the database. size(TourneyFilter) builds an identical clause
	 * so counts and pages agree, and a change here must be made there too.
	 */
	@Override
	public TourneyList list(TourneyFilter filter, long start, long limit) throws IOException {
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, false); 

			// build the where clause if we have a filter
			
			String whereClause = "";
			// Each criterion adds 'WHERE ' if it is the first and 'AND ' otherwise, and every
			// piece ends with a space so ORDER BY can follow directly.
			if (filter != null) {
				// host filter
				if (filter.getHost() != null) {
					whereClause = "WHERE host = ? ";
				}
				
				// scenario filter
				if (filter.getScenario() != null) {
					if (whereClause.length() > 0) {
						whereClause += "AND ";					 
					} else {
						whereClause = "WHERE ";					 
					}
					whereClause += "scenario = ? ";
				}
				
				// objective filter
				if (filter.getObjective() != null) {
					if (whereClause.length() > 0) {
						whereClause += "AND ";					 
					} else {
						whereClause = "WHERE ";					 
					}
					whereClause += "objective = ? ";
				}
				
				// condition filter
				if (filter.getConditionMask() != null) {
					if (whereClause.length() > 0) {
						whereClause += "AND ";					 
					} else {
						whereClause = "WHERE ";					 
					}
					if (filter.getConditionSet() != null) {
						whereClause += "BITAND(cond, ?) = ? ";
					} else {
						whereClause += "BITAND(cond, ?) > 0 ";
					}
					
				} else if (filter.getConditionSet() != null) {
					if (whereClause.length() > 0) {
						whereClause += "AND ";					 
					} else {
						whereClause = "WHERE ";					 
					}
					whereClause += "cond = ? ";
				}
			}
			
			// result list
			TourneyList tourneys = new TourneyList();
			
			// preparing statement
			stmt = con.prepareStatement(
					"SELECT id,name,tourneypass,host,scenario,objective,statement,setting,description,website,parameter,start_time,progress,cond,inactive "
					+ "FROM " + table() + " " + whereClause + "ORDER BY inactive ASC LIMIT ? OFFSET ?");
			
			// set parameters
			int pos = 1;
			// Values are bound in the same order the clause was built: host, scenario, objective,
			// mask, set, then limit and offset. Mask and set are bound independently, which fits
			// all three condition forms: two placeholders when both are given, one when only one
			// is.
			if (filter != null) {
				if (filter.getHost() != null) {
					// The host criterion compares by account id, the same value create and update
					// store in the host column.
					stmt.setLong(pos++, filter.getHost().getId());					
				}
				
				if (filter.getScenario() != null) {
					stmt.setString(pos++, filter.getScenario());
				}
				
				if (filter.getObjective() != null) {
					stmt.setString(pos++, filter.getObjective());
				}
				
				if ((filter.getConditionMask() != null)) {
					stmt.setInt(pos++, filter.getConditionMask().getBits());
				}
				if ((filter.getConditionSet() != null)) {
					stmt.setInt(pos++, filter.getConditionSet().getBits());
				}
			}
			// With no criteria, limit and offset are placeholders 1 and 2.
			stmt.setLong(pos++, limit);
			stmt.setLong(pos++, start);
			
			// execute statement
			res = stmt.executeQuery();
			while (res.next()) {
				Tourney object = new Tourney();
				object.setId(res.getLong("id"));
				object.setName(res.getString("name"));
				object.setPassword(res.getString("tourneypass") != null);
				object.setHost(res.getLong("host") == 0 ? null : new Account(res.getLong("host"), null)); // 0 means no one is the host
				object.setScenario(res.getString("scenario"));
				object.setObjective(res.getString("objective"));
				object.setStatement(res.getString("statement"));
				object.setSetting(res.getString("setting"));
				
				object.setDescription(res.getString("description"));
				object.setWebsite(res.getString("website"));
				object.setParameter(res.getString("parameter"));
				object.setStart(res.getTimestamp("start_time") == null ? null : new DateTime(res.getTimestamp("start_time").getTime()));
				object.setProgress(res.getString("progress"));
				object.setCondition(new BitGroup(res.getInt("cond")));
				object.setInactive(res.getTimestamp("inactive") == null ? null : new DateTime(res.getTimestamp("inactive").getTime())); // NULL is used for inactive (instead of 0) 
				tourneys.add(object);
			}
			
			// return result
			return tourneys;
			
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
	}

	/**
	 * Counts the rows list(TourneyFilter, ...) would return without paging, using the same clause
	 * and the same binding order, with nothing bound after the criteria.
	 */
	@Override
	public long size(TourneyFilter filter) throws IOException {
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, false); 

			// build the where clause if we have a filter
			
			String whereClause = "";
			if (filter != null) {
				// host filter
				if (filter.getHost() != null) {
					whereClause = "WHERE host = ? ";
				}
				
				// scenario filter
				if (filter.getScenario() != null) {
					if (whereClause.length() > 0) {
						whereClause += "AND ";					 
					} else {
						whereClause = "WHERE ";					 
					}
					whereClause += "scenario = ? ";
				}
				
				// objective filter
				if (filter.getObjective() != null) {
					if (whereClause.length() > 0) {
						whereClause += "AND ";					 
					} else {
						whereClause = "WHERE ";					 
					}
					whereClause += "objective = ? ";
				}
				
				// condition filter
				if (filter.getConditionMask() != null) {
					if (whereClause.length() > 0) {
						whereClause += "AND ";					 
					} else {
						whereClause = "WHERE ";					 
					}
					if (filter.getConditionSet() != null) {
						whereClause += "BITAND(cond, ?) = ? ";
					} else {
						whereClause += "BITAND(cond, ?) > 0 ";
					}
					
				} else if (filter.getConditionSet() != null) {
					if (whereClause.length() > 0) {
						whereClause += "AND ";					 
					} else {
						whereClause = "WHERE ";					 
					}
					whereClause += "cond = ? ";
				}
			}
			
			// preparing statement
			stmt = con.prepareStatement("SELECT count(id) AS size FROM " + table() + " " + whereClause);
			
			// set parameters
			int pos = 1;
			if (filter != null) {
				if (filter.getHost() != null) {
					stmt.setLong(pos++, filter.getHost().getId());					
				}
				
				if (filter.getScenario() != null) {
					stmt.setString(pos++, filter.getScenario());
				}
				
				if (filter.getObjective() != null) {
					stmt.setString(pos++, filter.getObjective());
				}
				
				if ((filter.getConditionMask() != null)) {
					stmt.setInt(pos++, filter.getConditionMask().getBits());
				}
				if ((filter.getConditionSet() != null)) {
					stmt.setInt(pos++, filter.getConditionSet().getBits());
				}
			}
			
			// execute statement
			res = stmt.executeQuery();
			// COUNT yields one row even when nothing matches, giving 0.
			res.next();
			
			return res.getLong("size");
			
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
	}

	/**
	 * Pages through tourneys whose inactive time is strictly before dateTime, earliest first. Rows
	 * with NULL inactive never match, since comparing NULL in SQL is never true. dateTime must not
	 * be null.
	 */
	@Override
	public TourneyList list(DateTime dateTime, long start, long limit) throws IOException {
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, false); 

			TourneyList tourneys = new TourneyList();
			
			// preparing statement
			stmt = con.prepareStatement(
					"SELECT id,name,tourneypass,host,scenario,objective,statement,setting,description,website,parameter,start_time,progress,cond,inactive "
					+ "FROM " + table() + " WHERE inactive < ? ORDER BY inactive ASC LIMIT ? OFFSET ?");
			
			// set parameters
			stmt.setTimestamp(1, new Timestamp(dateTime.getTimestamp()));
			// Placeholder 1 holds the cut-off time, so limit and offset follow at 2 and 3.
			stmt.setLong(2, limit);
			stmt.setLong(3, start);
			
			// execute statement
			res = stmt.executeQuery();
			while (res.next()) {
				Tourney object = new Tourney();
				object.setId(res.getLong("id"));
				object.setName(res.getString("name"));
				object.setPassword(res.getString("tourneypass") != null);
				object.setHost(res.getLong("host") == 0 ? null : new Account(res.getLong("host"), null)); // 0 means no one is the host
				object.setScenario(res.getString("scenario"));
				object.setObjective(res.getString("objective"));
				object.setStatement(res.getString("statement"));
				object.setSetting(res.getString("setting"));
				
				object.setDescription(res.getString("description"));
				object.setWebsite(res.getString("website"));
				object.setParameter(res.getString("parameter"));
				object.setStart(res.getTimestamp("start_time") == null ? null : new DateTime(res.getTimestamp("start_time").getTime()));
				object.setProgress(res.getString("progress"));
				object.setCondition(new BitGroup(res.getInt("cond")));
				object.setInactive(res.getTimestamp("inactive") == null ? null : new DateTime(res.getTimestamp("inactive").getTime())); // NULL is used for inactive (instead of 0) 
				tourneys.add(object);
			}
			
			// return result
			return tourneys;
			
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
	}

	/**
	 * Counts the rows list(DateTime, ...) pages through, giving the total for paging.
	 */
	@Override
	public long size(DateTime dateTime) throws IOException {
		// prepare
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			// open database connection
			con = DatabaseManager.getConnection(database, false); 

			// preparing statement
			stmt = con.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE inactive < ?");
			// Same strict comparison as the list: a tourney whose inactive time equals dateTime is
			// not counted.
			stmt.setTimestamp(1, new Timestamp(dateTime.getTimestamp()));
			
			// execute statement
			res = stmt.executeQuery();
			res.next();
			
			return res.getLong("size");
			
		} catch (Exception ex) {
			throw (IOException)new IOException().initCause(ex);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
	}

}
