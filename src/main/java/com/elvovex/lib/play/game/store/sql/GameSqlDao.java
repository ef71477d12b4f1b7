/*
 * Stores Game records in one SQL table through JDBC as the GameDao implementation. Each method
 * gets a connection from DatabaseManager, runs one or two prepared statements, and releases the
 * result set, statement and connection in its finally block. The read methods all map columns to a
 * Game the same way: host is stored as an account id where 0 means none, condition as an int of
 * bits, and inactive as a timestamp. The password hash lives in the gamepass column; only change
 * writes it and only valid checks it, and reads expose just whether one is set. Every method
 * except setup wraps any exception in an IOException with the original as its cause.
 */
package com.elvovex.lib.play.game.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.math.crypto.HashManager;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.game.store.GameDao;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class GameSqlDao implements GameDao {

	// * instance implementation *
	
	private String database;
	/**
	 * The database key is handed to DatabaseManager on every call. The table name is concatenated
	 * into each SQL string rather than bound, because JDBC placeholders can stand only for values,
	 * not identifiers.
	 */
	private String table;
	
	public GameSqlDao(String database) {
		// Uses "t_game" as the table name when none is given.
		this(database, "t_game");
	}
	
	public GameSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	@Override
	public void setup() throws IOException {
		// create (if necessary) the tables and indexes for the games
		try {
			// The schema is read from game.xml in this class's package directory, for example
			// "com/elvovex/lib/play/game/store/sql/game.xml", and is created under the
			// configured table name.
			DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/game.xml", table);
		} catch (SQLException e) {
			// initCause returns Throwable, so the cast restores the IOException type for the
			// throw.
			throw (IOException)(new IOException().initCause(e));
		}
	}

	/**
	 * Every statement in this class builds its table name through this accessor.
	 */
	public String table() {
		return table;
	}
	
	@Override
	public void create(Game object) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
            // Methods that write pass true here and methods that only read pass false.
            conn = DatabaseManager.getConnection(database, true);

            // check if already exists
            ps = conn.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) = ?");
            // The lower-cased comparison makes the name unique regardless of case. For example,
            // "Alpha" is refused if "ALPHA" exists.
            ps.setString(1, object.getName().toLowerCase());
            rs = ps.executeQuery();
            if (rs.next()) {
            	// The catch below wraps this, so callers receive an IOException whose cause is
            	// this IllegalArgumentException.
            	throw new IllegalArgumentException("error.GameNameAlreadyTaken[i18n]: The game name is already taken.");
            }
            
			// create game record (with the ID value assigned)
			if (object.getId() > 0) {
			    // A positive id supplied by the caller is inserted as is. Zero or negative falls
			    // to the else branch and lets the database assign one.
			    ps = conn.prepareStatement("INSERT INTO " + table() + " (id, name, host, scenario, objective, statement, setting, progress, cond, inactive ) " +
	    					   "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	            ps.setLong(1, object.getId());
	            ps.setString(2, object.getName());
	            // A null host is stored as 0, and the read methods turn 0 back into a null host.
	            ps.setLong(3, object.getHost() != null ? object.getHost().getId() : 0);
	            ps.setString(4, object.getScenario());
	            ps.setString(5, object.getObjective());
	            ps.setString(6, object.getStatement());
	            ps.setString(7, object.getSetting());
	            ps.setString(8, object.getProgress());
	            // A null condition is stored as 0 bits. It reads back as a BitGroup with no bits
	            // set, not as null.
	            ps.setInt(9, object.getCondition() != null ? object.getCondition().getBits() : 0);
	            // The value from getTimestamp is passed to the Timestamp constructor, which takes
	            // milliseconds since the epoch. The read methods rebuild a DateTime from getTime
	            // on the same scale.
	            ps.setTimestamp(10, object.getInactive() == null ? null : new Timestamp(object.getInactive().getTimestamp()));
	            ps.executeUpdate();
			} else {
				// get the automatically assigned ID
			    ps = conn.prepareStatement("INSERT INTO " + table() + " (name, host, scenario, objective, statement, setting, progress, cond, inactive ) " +
	    					   "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
	            ps.setString(1, object.getName());
	            ps.setLong(2, object.getHost() != null ? object.getHost().getId() : 0);
	            ps.setString(3, object.getScenario());
	            ps.setString(4, object.getObjective());
	            ps.setString(5, object.getStatement());
	            ps.setString(6, object.getSetting());
	            ps.setString(7, object.getProgress());
	            ps.setInt(8, object.getCondition() != null ? object.getCondition().getBits() : 0);
	            ps.setTimestamp(9, object.getInactive() == null ? null : new Timestamp(object.getInactive().getTimestamp()));
	            ps.executeUpdate();
			    rs = ps.getGeneratedKeys();
				// Expects one generated-key row, whose first column is the new id. That id is
				// written back into the caller's object.
				rs.next();
				object.setId(rs.getLong(1));
			}
	        
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			// Runs on success and on failure alike, so the connection is released even after a
			// name clash.
			DatabaseManager.closeResources(rs, ps, conn);
		}
	}	
	
	@Override
	public void update(Game object) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
            conn = DatabaseManager.getConnection(database, true);

            // check if exists under a different ID
            ps = conn.prepareStatement("SELECT id FROM " + table() + " WHERE LOWER(name) = ?");
            // Renaming is checked case-insensitively, like create.
            ps.setString(1, object.getName().toLowerCase());
            rs = ps.executeQuery();
            // A match on the game's own id is allowed, so saving a game without changing its name
            // passes. Only the first matching row is checked.
            if (rs.next() && rs.getLong("id") != object.getId()) {
            	throw new IllegalArgumentException("error.GameNameAlreadyTaken[i18n]: The game name is already taken.");
            }
            
            // update and store in database / do not update password; use separate method
            ps = conn.prepareStatement("UPDATE " + table() + " SET name = ?, host = ?, scenario = ?, objective = ?, statement = ?, setting = ?, progress = ?, cond = ?, inactive = ? WHERE id = ?");
            ps.setString(1, object.getName());
            ps.setLong(2, object.getHost() == null ? 0 : object.getHost().getId());
            ps.setString(3, object.getScenario());
            ps.setString(4, object.getObjective());
            ps.setString(5, object.getStatement());
            ps.setString(6, object.getSetting());
            ps.setString(7, object.getProgress());
            ps.setInt(8, object.getCondition() == null ? 0 : object.getCondition().getBits());
            ps.setTimestamp(9, object.getInactive() == null ? null : new Timestamp(object.getInactive().getTimestamp()));
            ps.setLong(10, object.getId());
            // If no row has this id, zero rows change and no error is raised.
            ps.executeUpdate();
            
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, conn);
		}
	}
	
	@Override
	public boolean valid(long id, String password) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// get game password from database
            conn = DatabaseManager.getConnection(database, false);
            ps = conn.prepareStatement("SELECT gamepass FROM " + table() + " WHERE id = ?");
            ps.setLong(1, id);
            rs = ps.executeQuery();
            if (rs.next()) {
            	// When both a password and a stored hash exist, the password is hashed with the
            	// game id as the second argument and compared to the stored text.
            	if ((password != null) && (rs.getString("gamepass") != null)) {
            		return rs.getString("gamepass").equals(HashManager.hashStringToBase64(password, id));
            	} else {
            		// With only one side present the result is false. With neither present it is
            		// true, so a game without a password accepts only a null password.
            		return (password == null) && (rs.getString("gamepass") == null);
            	}
            } else {
            	// game not found
            	return false;            	
            }
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, conn);
		}		
	}

	@Override
	public void change(long id, String password) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		
		try {
            conn = DatabaseManager.getConnection(database, true);
            ps = conn.prepareStatement("UPDATE " + table() + " SET gamepass = ? WHERE id = ?");
            // The hash takes the id as its second argument, the same way valid computes it. A null
            // password clears gamepass, after which valid(id, null) returns true and the reads
            // report no password.
            ps.setString(1, password == null ? null : HashManager.hashStringToBase64(password, id));
            ps.setLong(2, id);
            ps.executeUpdate();
            
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, ps, conn);
		}
	}
	
	@Override
	public void remove(Game object) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		
		try {
            conn = DatabaseManager.getConnection(database, true);
            ps = conn.prepareStatement("DELETE FROM " + table() + " WHERE id = ?"); 
            // Only the id is used; deleting an id that has no row completes silently.
            ps.setLong(1, object.getId());
            ps.executeUpdate();
            
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, ps, conn);
		}
	}
	
	@Override
	public Game get(long id) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
            conn = DatabaseManager.getConnection(database, false);
            ps = conn.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
            ps.setLong(1, id);

            rs = ps.executeQuery();
            Game game;
            if (rs.next()) {
            	game = new Game();
    			game.setId(id);
    			game.setName(rs.getString("name"));
    			// Only whether a hash is present is exposed; the hash itself never leaves this
    			// class.
    			game.setPassword(rs.getString("gamepass") == null ? false : true);
    			// The Account built here carries only the id, with null for its second argument;
    			// callers needing more of the host must load it elsewhere.
    			game.setHost(rs.getLong("host") == 0 ? null : new Account(rs.getLong("host"), null));
    			game.setScenario(rs.getString("scenario"));
    			game.setObjective(rs.getString("objective"));
    			game.setStatement(rs.getString("statement"));
    			game.setSetting(rs.getString("setting"));
    			game.setProgress(rs.getString("progress"));
    			// cond is read as an int, so a NULL column comes back as 0 per JDBC getInt.
    			game.setCondition(new BitGroup(rs.getInt("cond")));
    			game.setInactive(rs.getTimestamp("inactive") == null ? null : new DateTime(rs.getTimestamp("inactive").getTime()));
    			
    			return game;
            } else {
            	// game not found
            	return null;            	
            }
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, conn);
		}
	}

	@Override
	public Game get(String name) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
            conn = DatabaseManager.getConnection(database, false);
            ps = conn.prepareStatement("SELECT * FROM " + table() + " WHERE LOWER(name) = ?");
            // Matches case-insensitively, the same rule create and update use for uniqueness. A
            // null name fails here and surfaces as an IOException.
            ps.setString(1, name.toLowerCase());

            rs = ps.executeQuery();
            Game game;
            if (rs.next()) {
            	game = new Game();
    			// The id comes from the row here, unlike the id-based get, which reuses its
    			// argument.
    			game.setId(rs.getLong("id"));
    			game.setName(rs.getString("name"));
    			game.setPassword(rs.getString("gamepass") == null ? false : true);
    			game.setHost(rs.getLong("host") == 0 ? null : new Account(rs.getLong("host"), null));
    			game.setScenario(rs.getString("scenario"));
    			game.setObjective(rs.getString("objective"));
    			game.setStatement(rs.getString("statement"));
    			game.setSetting(rs.getString("setting"));
    			game.setProgress(rs.getString("progress"));
    			game.setCondition(new BitGroup(rs.getInt("cond")));
    			game.setInactive(rs.getTimestamp("inactive") == null ? null : new DateTime(rs.getTimestamp("inactive").getTime()));
    			
    			return game;
            } else {
            	// game not found
            	return null;            	
            }
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, conn);
		}
	}
 
	@Override
	public GameList list(LongList ids) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			conn = DatabaseManager.getConnection(database, false);
			GameList list = new GameList();
			// An empty list skips the query, since "IN ()" is not valid SQL, and returns an empty
			// GameList.
			if (ids.size() > 0) {
				StringBuilder s = new StringBuilder();
				s.append('?');
				// Builds one placeholder per id. For three ids the clause becomes "IN (?,?,?)";
				// the values are bound below, never concatenated.
				for (int loop = 1; loop < ids.size(); loop++) {
					s.append(',').append('?');
				}
	            // No ORDER BY is given, so rows come in whatever order the database returns, not
	            // the order of ids. A duplicate id yields its row only once.
	            ps = conn.prepareStatement("SELECT * FROM " + table() + " WHERE id IN (" + s.toString() + ")");
	            for (int loop = 0; loop < ids.size(); loop++) {
	            	ps.setLong(loop + 1, ids.get(loop));
	            }
	            rs = ps.executeQuery();
	            while (rs.next()) {
	            	Game object = new Game();
	            	object.setId(rs.getLong("id"));
	            	object.setName(rs.getString("name"));
	            	object.setPassword(rs.getString("gamepass") != null);
	            	object.setHost(rs.getLong("host") == 0 ? null : new Account(rs.getLong("host"), null));
	            	object.setScenario(rs.getString("scenario"));
	            	object.setObjective(rs.getString("objective"));
	            	object.setStatement(rs.getString("statement"));
	            	object.setSetting(rs.getString("setting"));
	            	object.setProgress(rs.getString("progress"));
	            	object.setCondition(new BitGroup(rs.getInt("cond")));
	            	object.setInactive(rs.getTimestamp("inactive") == null ? null : new DateTime(rs.getTimestamp("inactive").getTime()));
	    			list.add(object);            	
	            }
			}
			
			// return list
			return list;
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, conn);
		}		
	}
	
	@Override
	public GameList list(long start, long limit) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			conn = DatabaseManager.getConnection(database, false);
			GameList list = new GameList();
            ps = conn.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");

            // LIMIT comes before OFFSET in the SQL, so limit binds first. For example, start 20
            // and limit 10 return the 21st to 30th games by ascending id.
            ps.setLong(1, limit);
            ps.setLong(2, start);
            
            rs = ps.executeQuery();
            while (rs.next()) {
            	Game object = new Game();
            	object.setId(rs.getLong("id"));
            	object.setName(rs.getString("name"));
            	object.setPassword(rs.getString("gamepass") != null);
            	object.setHost(rs.getLong("host") == 0 ? null : new Account(rs.getLong("host"), null));
            	object.setScenario(rs.getString("scenario"));
            	object.setObjective(rs.getString("objective"));
            	object.setStatement(rs.getString("statement"));
            	object.setSetting(rs.getString("setting"));
            	object.setProgress(rs.getString("progress"));
            	object.setCondition(new BitGroup(rs.getInt("cond")));
            	object.setInactive(rs.getTimestamp("inactive") == null ? null : new DateTime(rs.getTimestamp("inactive").getTime()));
    			list.add(object);            	
            }
            
            // return list
            return list;
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, conn);
		}		
	}
	
	@Override
	public long size() throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
            conn = DatabaseManager.getConnection(database, false);
            // Counts the same rows that list(start, limit) pages through, so callers can compute
            // the page count.
            ps = conn.prepareStatement("SELECT count(id) AS size FROM " + table());
            rs = ps.executeQuery();
            rs.next();
            return rs.getLong("size");
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, conn);
		}		
	}

	@Override
	public GameList list(GameFilter filter, long start, long limit) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			conn = DatabaseManager.getConnection(database, false);

			// build the filter WHERE clause
			String where = "";
			// A null filter adds no WHERE clause, so every game is listed.
			if (filter != null) {
				if (filter.getHost() != null) {
					where = "WHERE host = ? ";
				}
				if (filter.getScenario() != null) {
					// Each condition after the first is joined with AND. The host clause is always
					// first when present, so it can start the string directly.
					if (where.length() > 0) {
						where += "AND ";
					} else {
						where = "WHERE ";
					}
					where += "scenario = ? ";
				}
				if (filter.getObjective() != null) {
					if (where.length() > 0) {
						where += "AND ";
					} else {
						where = "WHERE ";
					}
					where += "objective = ? ";
				}
				if (filter.getConditionMask() != null) {
					if (where.length() > 0) {
						where += "AND ";
					} else {
						where = "WHERE ";
					}
					// With both mask and set, a row matches when its bits under the mask equal the
					// set. For example, mask 6 and set 2 match cond 3 (3 AND 6 = 2) but not cond 7
					// (7 AND 6 = 6).
					if (filter.getConditionSet() != null) {
						where += "BITAND(cond, ?) = ? ";
					} else {
						where += "BITAND(cond, ?) > 0 ";
					}
				} else {
					// With a set and no mask, cond must equal the set exactly.
					if (filter.getConditionSet() != null) {
						if (where.length() > 0) {
							where += "AND ";
						} else {
							where = "WHERE ";
						}
						where += "cond = ? ";
					}
				}
			}
			
			// create result list
			GameList list = new GameList();
            
            // do SQL search
			ps = conn.prepareStatement("SELECT * FROM " + table() + " " + where + "ORDER BY inactive ASC LIMIT ? OFFSET ?");

            // set up WHERE clause
			int index = 1;
			// Parameters must be bound in the same order the clauses were appended above: host,
			// scenario, objective, mask, set. Changing one part without the other shifts every
			// later placeholder.
			if (filter != null) {
				if (filter.getHost() != null) {
					ps.setLong(index++, filter.getHost().getId());
				}
				if (filter.getScenario() != null) {
					ps.setString(index++, filter.getScenario());
				}
				if (filter.getObjective() != null) {
					ps.setString(index++, filter.getObjective());
				}
				if (filter.getConditionMask() != null) {
					// The mask is bound before the set, matching "BITAND(cond, ?) = ?". When there
					// is no mask, the set alone fills the placeholder of "cond = ?".
					ps.setInt(index++, filter.getConditionMask().getBits());
				}
				if (filter.getConditionSet() != null) {
					ps.setInt(index++, filter.getConditionSet().getBits());
				}
			}
			// Paging values come after all filter values because LIMIT and OFFSET end the
			// statement.
			ps.setLong(index++, limit);
			ps.setLong(index++, start);
            
            rs = ps.executeQuery();
            while (rs.next()) {
            	Game object = new Game();
            	object.setId(rs.getLong("id"));
            	object.setName(rs.getString("name"));
            	object.setPassword(rs.getString("gamepass") != null);
            	object.setHost(rs.getLong("host") == 0 ? null : new Account(rs.getLong("host"), null));
            	object.setScenario(rs.getString("scenario"));
            	object.setObjective(rs.getString("objective"));
            	object.setStatement(rs.getString("statement"));
            	object.setSetting(rs.getString("setting"));
            	object.setProgress(rs.getString("progress"));
            	object.setCondition(new BitGroup(rs.getInt("cond")));
            	object.setInactive(rs.getTimestamp("inactive") == null ? null : new DateTime(rs.getTimestamp("inactive").getTime()));
    			list.add(object);            	
            }
            
            // return list
            return list;
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, conn);
		}		
	}
	
	@Override
	public long size(GameFilter filter) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			conn = DatabaseManager.getConnection(database, false);

			// build the filter WHERE clause
			String where = "";
			// This WHERE clause is built exactly as in list(filter, start, limit). The two must
			// stay identical so the count matches the pages listed.
			if (filter != null) {
				if (filter.getHost() != null) {
					where = "WHERE host = ? ";
				}
				if (filter.getScenario() != null) {
					if (where.length() > 0) {
						where += "AND ";
					} else {
						where = "WHERE ";
					}
					where += "scenario = ? ";
				}
				if (filter.getObjective() != null) {
					if (where.length() > 0) {
						where += "AND ";
					} else {
						where = "WHERE ";
					}
					where += "objective = ? ";
				}
				if (filter.getConditionMask() != null) {
					if (where.length() > 0) {
						where += "AND ";
					} else {
						where = "WHERE ";
					}
					if (filter.getConditionSet() != null) {
						where += "BITAND(cond, ?) = ? ";
					} else {
						where += "BITAND(cond, ?) > 0 ";
					}
				} else {
					if (filter.getConditionSet() != null) {
						if (where.length() > 0) {
							where += "AND ";
						} else {
							where = "WHERE ";
						}
						where += "cond = ? ";
					}
				}
			}
            
            // do SQL search
			ps = conn.prepareStatement("SELECT count(id) AS size FROM " + table() + " " + where);
            
            // set up WHERE clause
			int index = 1;
			// Binding follows the same order as the clause building above.
			if (filter != null) {
				if (filter.getHost() != null) {
					ps.setLong(index++, filter.getHost().getId());
				}
				if (filter.getScenario() != null) {
					ps.setString(index++, filter.getScenario());
				}
				if (filter.getObjective() != null) {
					ps.setString(index++, filter.getObjective());
				}
				if (filter.getConditionMask() != null) {
					ps.setInt(index++, filter.getConditionMask().getBits());
				}
				if (filter.getConditionSet() != null) {
					ps.setInt(index++, filter.getConditionSet().getBits());
				}
			}
            
            rs = ps.executeQuery();
            // A COUNT query without GROUP BY always returns one row, so the row is read without
            // checking next.
            rs.next();
			return rs.getLong("size");
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, conn);
		}		
	}

	@Override
	public GameList list(DateTime dateTime, long start, long limit) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			conn = DatabaseManager.getConnection(database, false);
			GameList list = new GameList();

            // do SQL search
			ps = conn.prepareStatement("SELECT * FROM " + table() + " WHERE inactive < ? ORDER BY inactive ASC LIMIT ? OFFSET ?");
            // A null dateTime fails here and reaches the caller as an IOException.
            ps.setTimestamp(1, new Timestamp(dateTime.getTimestamp()));
            ps.setLong(2, limit);
            ps.setLong(3, start);
            rs = ps.executeQuery();
            while (rs.next()) {
            	Game object = new Game();
            	object.setId(rs.getLong("id"));
            	object.setName(rs.getString("name"));
            	object.setPassword(rs.getString("gamepass") != null);
            	object.setHost(rs.getLong("host") == 0 ? null : new Account(rs.getLong("host"), null));
            	object.setScenario(rs.getString("scenario"));
            	object.setObjective(rs.getString("objective"));
            	object.setStatement(rs.getString("statement"));
            	object.setSetting(rs.getString("setting"));
            	object.setProgress(rs.getString("progress"));
            	object.setCondition(new BitGroup(rs.getInt("cond")));
            	object.setInactive(rs.getTimestamp("inactive") == null ? null : new DateTime(rs.getTimestamp("inactive").getTime()));
    			list.add(object);            	
            }
            
            // return list
            return list;
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, conn);
		}		
	}

	@Override
	public long size(DateTime dateTime) throws IOException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			conn = DatabaseManager.getConnection(database, false);
            
            // do SQL search
			ps = conn.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE inactive < ?");
            ps.setTimestamp(1, new Timestamp(dateTime.getTimestamp()));
            rs = ps.executeQuery();
            rs.next();
			return rs.getLong("size");
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(rs, ps, conn);
		}		
	}

}
