/*
 * Stores tourney-to-game links in one SQL table, where each row holds an id, a tourney id, a game
 * id and a status bit set kept as an int. Each method opens its own connection through
 * DatabaseManager, runs one prepared statement, and passes the result set, statement and
 * connection to closeResources in a finally block. Read methods build TourneyGame objects from the
 * row columns; write methods take their values from a TourneyGame, Game or Tourney. Any exception,
 * including a runtime one such as a null tourney or game, reaches the caller as an IOException
 * with the original as its cause. The filtered list and size methods build the same WHERE clause,
 * so a count agrees with the pages it describes.
 */
package com.elvovex.lib.play.mode.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyGame;
import com.elvovex.lib.play.mode.model.tourney.TourneyGameList;
import com.elvovex.lib.play.mode.store.TourneyGameDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TourneyGameSqlDao implements TourneyGameDao {

	/**
	 * Name passed to DatabaseManager to pick the connection; table is spliced into every SQL
	 * string, while all values are bound as parameters.
	 */
	private String database;
	private String table;
	
	public TourneyGameSqlDao(String database) {
		this(database, "t_tourney_game");
	}
	
	public TourneyGameSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	@Override
	public void setup() throws IOException {
		try {
			// The table definition is loaded from tourney_game.xml on the class's package path,
			// with dots turned into slashes, and created under the configured table name.
			DatabaseManager.createTable(this.database, (this.getClass().getPackage().getName().replace('.', '/') + "/tourney_game.xml"), this.table);
		} catch (SQLException e) {
			throw (IOException) new IOException().initCause(e);
		}
	}
	
	public String table() {
		return this.table;
	}
	
	@Override
	public void create(TourneyGame object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// In this class the second argument is true for inserts, updates and deletes, and
			// false for selects.
			connection = DatabaseManager.getConnection(database, true);
			 // A positive id is written as given; an id of zero or below lets the database assign
			 // one, for example a new object with id 0 goes to the else branch.
			 if (object.getId() > 0) {
				 // insert with fixed id
				 statement = connection.prepareStatement("INSERT INTO " + table() + " (id, tourney, game, status ) VALUES (?, ?, ?, ?)");
				 statement.setLong(1, object.getId());
				 statement.setLong(2, object.getTourney().getId());
				 statement.setLong(3, object.getGame().getId());
				 statement.setInt(4, object.getStatus().getBits());
				 statement.executeUpdate();
			 } else {
				 // generated id
				 statement = connection.prepareStatement("INSERT INTO " + table() + " (tourney, game, status ) VALUES (?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				 statement.setLong(1, object.getTourney().getId());
				 statement.setLong(2, object.getGame().getId());
				 statement.setInt(3, object.getStatus().getBits());
				 statement.executeUpdate();
				 
				 // set auto generated id
				 result = statement.getGeneratedKeys();
				 result.next();
				 // Writes the generated key back into the caller's object, so after create it
				 // holds the same id as its row.
				 object.setId(result.getLong(1));
			 }	
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void update(TourneyGame object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			// Rewrites all three columns of the row with this id; if no row has the id, nothing
			// changes and no error is raised.
			statement = connection.prepareStatement("UPDATE " + this.table() + " SET tourney = ?, game = ?, status = ? WHERE id = ?");
			statement.setLong(1, object.getTourney().getId());
			statement.setLong(2, object.getGame().getId());
			statement.setInt(3, object.getStatus().getBits());
			statement.setLong(4, object.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			// Null is passed for the result set because an update produces none.
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public void remove(TourneyGame object) throws IOException {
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
	public TourneyGame get(long id) throws IOException {
		Connection connection = null; 
		PreparedStatement statement = null; 
		ResultSet result = null; 
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE id = ?");

			// run query 
			statement.setLong(1, id);
			result = statement.executeQuery();
			if (result.next()) {
				// create and set object
				TourneyGame object = new TourneyGame();
				object.setId(id);
				// Tourney and Game are built from the stored id columns only; the status int is
				// wrapped back into a BitGroup.
				object.setTourney(new Tourney(result.getLong("tourney")));
				object.setGame(new Game(result.getLong("game")));
				object.setStatus(new BitGroup(result.getInt("status")));
				return object;
			} else {
				// A missing id gives null rather than an exception.
				return null;
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public TourneyGame get(Game game) throws IOException {
		Connection connection = null;; 
		PreparedStatement statement = null; 
		ResultSet result = null; 
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			// Only the first row read is used; the query has no ORDER BY, so if several rows share
			// a game, which one is returned is up to the database.
			statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE game = ?");

			// run query 
			statement.setLong(1, game.getId());
			result = statement.executeQuery();
			if (result.next()) {
				// create and set object
				TourneyGame object = new TourneyGame();
				object.setId(result.getLong("id"));
				object.setTourney(new Tourney(result.getLong("tourney")));
				// The caller's Game instance is reused rather than built from the column.
				object.setGame(game);
				object.setStatus(new BitGroup(result.getInt("status")));
				return object;
			} else {
				return null;
			}
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void update(Game game, BitGroup status) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			// Sets the status on every row for this game, not just one.
			statement = connection.prepareStatement("UPDATE " + this.table() + " SET status = ? WHERE game = ?");
			statement.setInt(1, status.getBits());
			statement.setLong(2, game.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public void clear(Tourney tourney) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DatabaseManager.getConnection(database, true);
			// Removes every row of the tourney in one statement; a tourney with no rows is not an
			// error.
			statement = connection.prepareStatement("DELETE FROM " + this.table() + " WHERE tourney = ?");
			statement.setLong(1, tourney.getId());
			statement.executeUpdate();
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public TourneyGameList list(Tourney tourney, long start, long limit) throws IOException {
		Connection connection = null;; 
		PreparedStatement statement = null; 
		ResultSet result = null; 
		try {
			connection = DatabaseManager.getConnection(database, false);
			TourneyGameList list = new TourneyGameList();
			// Ordering by id keeps pages stable, so consecutive calls with start 0, 10, 20 and
			// limit 10 do not repeat or skip rows.
			statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE tourney = ? ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, tourney.getId());
			// Limit and offset are clamped to Integer.MAX_VALUE, so passing Long.MAX_VALUE as the
			// limit sends 2147483647; values at or below that pass unchanged.
			statement.setLong(2, (limit <= Integer.MAX_VALUE) ? limit : Integer.MAX_VALUE);
			statement.setLong(3, (start <= Integer.MAX_VALUE) ? start : Integer.MAX_VALUE);
			result = statement.executeQuery();
			while (result.next()) {
				TourneyGame object = new TourneyGame();
				object.setId(result.getLong("id"));
				// Each row shares the caller's Tourney instance; only the game is rebuilt from its
				// id.
				object.setTourney(tourney);
				object.setGame(new Game(result.getLong("game")));
				object.setStatus(new BitGroup(result.getInt("status")));
				list.add(object);
			}
			// return list
			return list;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(Tourney tourney) throws IOException {
		Connection connection = null;; 
		PreparedStatement statement = null; 
		ResultSet result = null; 
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + this.table() + " WHERE tourney = ?");
			statement.setLong(1, tourney.getId());
			result = statement.executeQuery();
			// A count query returns exactly one row even when nothing matches, giving a size of 0.
			result.next();
			return result.getLong("size");
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public TourneyGameList list(Tourney tourney, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		Connection connection = null;; 
		PreparedStatement statement = null; 
		ResultSet result = null; 
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// set WHERE clause
			String whereClause = "WHERE tourney = ? ";
			// With a mask and a set, a row matches when its masked bits equal the set: mask 6 and
			// set 2 accept status 11, since 11 AND 6 is 2. With only a mask, any masked bit being
			// on is enough. With only a set, the status must equal it exactly. With neither, all
			// rows of the tourney match.
			if (statusMask != null) {
				if (statusSet != null) {
					// BITAND is a SQL function here, so the query depends on the database
					// supporting it.
					whereClause += "AND BITAND(status, ?) = ? ";
				} else {
					whereClause += "AND BITAND(status, ?) > 0 ";
				}			
			} else {
				if (statusSet != null) {
					whereClause += "AND status = ? ";
				} else {
					// no need to filter
				}
			}
			
			TourneyGameList list = new TourneyGameList();
			// whereClause ends in a space, so ORDER BY is appended without a separator.
			statement = connection.prepareStatement("SELECT * FROM " + this.table() + " " + whereClause + "ORDER BY id ASC LIMIT ? OFFSET ?");
			
			// set values
			int p = 1;
			statement.setLong(p++, tourney.getId());
			// The mask is bound before the set because BITAND(status, ?) comes before = ? in the
			// clause; swapping these lines would compare against the wrong value.
			if (statusMask != null) statement.setInt(p++, statusMask.getBits());
			if (statusSet != null) statement.setInt(p++, statusSet.getBits());
			statement.setLong(p++, (limit <= Integer.MAX_VALUE) ? limit : Integer.MAX_VALUE); 
			statement.setLong(p++, (start <= Integer.MAX_VALUE) ? start : Integer.MAX_VALUE);
			
			// run query and save
			result = statement.executeQuery();
			while (result.next()) {
				TourneyGame object = new TourneyGame();
				object.setId(result.getLong("id"));
				object.setTourney(tourney);
				object.setGame(new Game(result.getLong("game")));
				object.setStatus(new BitGroup(result.getInt("status")));
				list.add(object);
			}
			// return list
			return list;
		} catch (Exception e) {
			throw (IOException) new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(Tourney tourney, BitGroup statusSet, BitGroup statusMask) throws IOException {
		Connection connection = null;; 
		PreparedStatement statement = null; 
		ResultSet result = null; 
		try {
			connection = DatabaseManager.getConnection(database, false);
				
			// set WHERE clause
			String whereClause = "WHERE tourney = ? ";
			// Same filter as the paged list, so size with the same arguments counts every row that
			// list can return.
			if (statusMask != null) {
				if (statusSet != null) {
					whereClause += "AND BITAND(status, ?) = ? ";
				} else {
					whereClause += "AND BITAND(status, ?) > 0 ";
				}			
			} else {
				if (statusSet != null) {
					whereClause += "AND status = ? ";
				} else {
					// no need to filter
				}
			}
			
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + this.table() + " " + whereClause);
			
			// set values
			int p = 1;
			statement.setLong(p++, tourney.getId());
			if (statusMask != null) statement.setInt(p++, statusMask.getBits());
			// No limit or offset is bound here, since the count covers all matching rows.
			if (statusSet != null) statement.setInt(p++, statusSet.getBits());
			
			// run query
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
