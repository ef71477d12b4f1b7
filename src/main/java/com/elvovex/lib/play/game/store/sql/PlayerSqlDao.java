/*
 * Stores game-player memberships as rows of game id, account id and status bits in one SQL table,
 * with create, update and remove, single lookups, paged and status-filtered listings, and counts.
 * Each method opens its own connection from DatabaseManager (true for writes, false for reads) and
 * runs one prepared statement. Rows are mapped back to GamePlayer objects whose Game or Account is
 * rebuilt from its id alone, unless the caller passed that object in. Result, statement and
 * connection are closed in finally, and any exception is rethrown as the cause of an IOException.
 * The table is created by setup from player.xml; the other methods assume it exists.
 */
package com.elvovex.lib.play.game.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.game.model.GamePlayer;
import com.elvovex.lib.play.game.model.GamePlayerList;
import com.elvovex.lib.play.game.store.PlayerDao;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A SQL implementation of the PlayerDao using a SQL data source.
 *
 */
public class PlayerSqlDao implements PlayerDao {

	/**
	 * Database name handed to DatabaseManager each time a connection is opened; fixed at
	 * construction.
	 */
	private String database;
	/**
	 * Table name concatenated straight into every SQL string rather than bound as a parameter, so
	 * it must be a valid SQL identifier.
	 */
	private String table;

	public PlayerSqlDao(String database) {
		// Falls back to the table name t_player.
		this(database, "t_player");  // default name
	}
	
	public PlayerSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	@Override
	public void setup() throws IOException {
		try {
			// The schema resource path comes from the runtime class's package with dots turned
			// into slashes. For example, package com.elvovex.lib.play.game.store.sql gives
			// com/elvovex/lib/play/game/store/sql/player.xml. A subclass in another package would
			// therefore look for player.xml in its own package folder.
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/player.xml", table);
		} catch (SQLException exception) {
			// The IOException is built empty and given the SQLException as its cause; the cast is
			// needed because initCause returns Throwable.
			throw (IOException)(new IOException()).initCause(exception);
		}
	}

	/**
	 * Every query builds its SQL through this public, overridable accessor rather than reading the
	 * field, so overriding it changes the table for all statements.
	 */
	public String table() {
		return table;
	}

	@Override
	public void create(GamePlayer object) throws IOException {
		// try to create object    
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;

		try {
			// Passing true requests a connection for writing; the read methods pass false.
			connection = DatabaseManager.getConnection(database, true); 
			
			// An id above zero is inserted as given. Zero or a negative id lets the database
			// assign one; for example, a new GamePlayer with id 0 takes the generated-key branch.
			if (object.getId() > 0) {  // check for prescribed ID
				// prescribed id
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, game, account, status ) VALUES (?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				statement.setLong(2, object.getGame().getId());
				statement.setLong(3, object.getAccount().getId());
				statement.setInt(4, object.getStatus().getBits());
				// Getters are called on game, account and status, so a null among them throws
				// NullPointerException, which the catch below turns into an IOException.
				statement.executeUpdate();
			} else {
				// autocreated id
				statement = connection.prepareStatement("INSERT INTO " + table() + " (game, account, status ) VALUES (?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setLong(1, object.getGame().getId());
				statement.setLong(2, object.getAccount().getId());
				statement.setInt(3, object.getStatus().getBits());
				statement.executeUpdate();
				// update id
				result = statement.getGeneratedKeys();
				// Moves to the single generated-key row; the first column holds the new id, which
				// is written back so the caller's object carries it after create returns.
				result.next();
				object.setId(result.getLong(1));
			}

		} catch (Exception exception) {
			// Catching Exception rather than SQLException also wraps runtime errors such as null
			// references, so callers only need to handle IOException.
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			// In the prescribed-id branch result is still null when it reaches closeResources.
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void update(GamePlayer object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = DatabaseManager.getConnection(database, true); 
			// Rewrites game, account and status for the row with this id. If no row has that id,
			// nothing changes and no error is raised.
			statement = connection.prepareStatement("UPDATE " + table() + " SET game = ?, account = ?, status = ? WHERE id = ?");
			statement.setLong(1, object.getGame().getId());
			statement.setLong(2, object.getAccount().getId());
			statement.setInt(3, object.getStatus().getBits());
			statement.setLong(4, object.getId());
			statement.executeUpdate();

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			// No result set is opened by an update, so null is passed in its place.
			DatabaseManager.closeResources(null, statement, connection);
		}
	}
	
	@Override
	public void remove(GamePlayer object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = DatabaseManager.getConnection(database, true); 
			// Deletes by id alone; the other fields of the object are ignored.
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			statement.setLong(1, object.getId());
			statement.executeUpdate();

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public GamePlayer get(long id) throws IOException {
		// try to obtain the object
		GamePlayer object = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// Looks up one row by primary id, using a read connection.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			
			// get object if present
			if (result.next()) {
				object = new GamePlayer();
				// The id is taken from the argument rather than read back from the row.
				object.setId(id);
				// Game and Account are rebuilt from their ids only, so their other fields are
				// unset; the Account is built with null as its second argument.
				object.setGame(new Game(result.getLong("game")));
				object.setAccount(new Account(result.getLong("account"), null));
				object.setStatus(new BitGroup(result.getInt("status")));
			}

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}

		// Null when no row has the id.
		return object;
	}

	@Override
	public GamePlayer get(Game game, Account account) throws IOException {
		// get the object by game and account
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			// Matches on the game and account pair. If several rows match, only the first one
			// returned is used; the query has no ORDER BY, so which row that is depends on the
			// database.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE game = ? AND account = ?");
			statement.setLong(1, game.getId());
			statement.setLong(2, account.getId());
			result = statement.executeQuery();
			
			// get object if present
			if (result.next()) {
				GamePlayer object = new GamePlayer();
				object.setId(result.getLong("id"));
				// The caller's own Game and Account instances are put into the result rather than
				// rebuilt from ids.
				object.setGame(game);
				object.setAccount(account);
				object.setStatus(new BitGroup(result.getInt("status")));
				return object;

			} else {
				// object does not exist
				return null;
			}
		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void update(Game game, Account account, BitGroup status) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = DatabaseManager.getConnection(database, true); 
			// Sets status on every row that matches both game and account, leaving the id, game
			// and account columns untouched.
			statement = connection.prepareStatement("UPDATE " + table() + " SET status = ? WHERE game = ? AND account = ?");
			statement.setInt(1, status.getBits());
			statement.setLong(2, game.getId());
			statement.setLong(3, account.getId());
			statement.executeUpdate();

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public void clear(Game game) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = DatabaseManager.getConnection(database, true); 
			// Removes every player row of the game in one statement.
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE game = ?");
			statement.setLong(1, game.getId());
			statement.executeUpdate();

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	@Override
	public GamePlayerList list(Game game, long start, long limit) throws IOException {
		// try to list all objects
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			// list players
			GamePlayerList list = new GamePlayerList();
			// Ordering by id keeps pages stable between calls: start is the number of rows skipped
			// and limit is the page size. For example, start 20 and limit 10 returns the 21st to
			// 30th players by id.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE game = ? ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, game.getId());
			// Values above Integer.MAX_VALUE are clamped to it. For example, a limit of
			// Long.MAX_VALUE becomes 2147483647, so it acts as no practical limit.
			statement.setLong(2, (limit > Integer.MAX_VALUE) ? Integer.MAX_VALUE : limit);
			statement.setLong(3, (start > Integer.MAX_VALUE) ? Integer.MAX_VALUE : start);
			result = statement.executeQuery();

			// read all objects
			while (result.next()) {
				GamePlayer object = new GamePlayer();
				object.setId(result.getLong("id"));
				object.setGame(game);
				// Only the account id is known from this row; the Game instance is the caller's.
				object.setAccount(new Account(result.getLong("account"), null));
				object.setStatus(new BitGroup(result.getInt("status")));
				list.add(object);
			}
			
			return list;

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(Game game) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			// Counts all rows of the game with no status filter; this is the same query that
			// count(Game) runs.
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE game = ?");
			statement.setLong(1, game.getId());
			result = statement.executeQuery();
			// A count query always yields exactly one row, so next is not checked.
			result.next();
			long size = result.getLong("size");
			return size;

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public GamePlayerList list(Game game, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		// try to list all objects
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			// create complete condition
			String condition = "WHERE game = ? ";
			// Chooses the status filter. With mask and set, (status AND mask) must equal set; for
			// example, mask 6 and set 2 match status 3 (3 AND 6 = 2) but not status 7 (7 AND 6 =
			// 6). With mask only, any masked bit must be set. With set only, status must equal it
			// exactly. With neither, there is no status filter.
			if (statusMask != null) {
				if (statusSet != null) {  // condition: status set & equality
					condition += "AND BITAND(status, ?) = ? ";
				} else {  // condition: status set & at least one bit
					condition += "AND BITAND(status, ?) > 0 ";
				}
			} else {
				// no bits set option
				if (statusSet != null) {  // condition: status set
					condition += "AND status = ? ";
				}
			}
			
			// list players
			GamePlayerList list = new GamePlayerList();
			statement = connection.prepareStatement("SELECT * FROM " + table() + " " + condition + "ORDER BY id ASC LIMIT ? OFFSET ?");
			// Placeholders are filled in the order they appear in the SQL text. The mask comes
			// before the set, matching BITAND(status, ?) = ?. In the set-only case the set fills
			// the single status placeholder.
			int index = 1;
			statement.setLong(index++, game.getId());
			if (statusMask != null) statement.setInt(index++, statusMask.getBits());
			if (statusSet != null) statement.setInt(index++, statusSet.getBits());
			// Limit and offset are always the last two placeholders, whatever filter was added,
			// and are clamped as in the unfiltered list.
			statement.setLong(index++, (limit > Integer.MAX_VALUE) ? Integer.MAX_VALUE : limit);
			statement.setLong(index++, (start > Integer.MAX_VALUE) ? Integer.MAX_VALUE : start);
			result = statement.executeQuery();

			// read all objects
			while (result.next()) {
				GamePlayer object = new GamePlayer();
				object.setId(result.getLong("id"));
				object.setGame(game);
				object.setAccount(new Account(result.getLong("account"), null));
				object.setStatus(new BitGroup(result.getInt("status")));
				list.add(object);
			}
			
			return list;

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(Game game, BitGroup statusSet, BitGroup statusMask) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			// create complete condition
			String condition = "WHERE game = ? ";
			// Builds the same condition as the filtered list, so this count equals the total
			// number of rows that paging through that list can return.
			if (statusMask != null) {
				if (statusSet != null) {  // condition: status set & equality
					condition += "AND BITAND(status, ?) = ? ";
				} else {  // condition: status set & at least one bit
					condition += "AND BITAND(status, ?) > 0 ";
				}
			} else {
				// no bits set option
				if (statusSet != null) {  // condition: status set
					condition += "AND status = ? ";
				}
			}
			
			// get size
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " " + condition);
			int index = 1;
			statement.setLong(index++, game.getId());
			if (statusMask != null) statement.setInt(index++, statusMask.getBits());
			// Binds in the same mask-then-set order as the list query; there are no limit or
			// offset placeholders here.
			if (statusSet != null) statement.setInt(index++, statusSet.getBits());
			result = statement.executeQuery();
			result.next();
			long size = result.getLong("size");

			return size;

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public GamePlayerList list(Account account, long start, long limit) throws IOException {
		// try to list all objects
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// list games
			GamePlayerList list = new GamePlayerList();
			// Only id, game and status are read; the account is already known from the argument.
			statement = connection.prepareStatement("SELECT id,game,status FROM " + table() + " WHERE account = ? ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, account.getId());
			statement.setLong(2, (limit > Integer.MAX_VALUE) ? Integer.MAX_VALUE : limit);
			statement.setLong(3, (start > Integer.MAX_VALUE) ? Integer.MAX_VALUE : start);
			result = statement.executeQuery();

			// read all objects
			while (result.next()) {
				GamePlayer object = new GamePlayer();
				object.setId(result.getLong("id"));
				// Each Game is rebuilt from its id only; the caller's Account is reused for every
				// row.
				object.setGame(new Game(result.getLong("game")));
				object.setAccount(account);
				object.setStatus(new BitGroup(result.getInt("status")));
				list.add(object);
			}
			
			return list;

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(Account account) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// get size
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE account = ?");
			statement.setLong(1, account.getId());
			result = statement.executeQuery();
			result.next();
			long size = result.getLong("size");
			return size;

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public GamePlayerList list(Account account, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		// try to list all objects
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			// create complete condition
			String condition = "WHERE account = ? ";
			if (statusMask != null) {
				if (statusSet != null) {  // condition: status set & equality
					condition += "AND BITAND(status, ?) = ? ";
				} else {  // condition: status set & at least one bit
					condition += "AND BITAND(status, ?) > 0 ";
				}
			} else {
				// no bits set option
				if (statusSet != null) {  // condition: status set
					condition += "AND status = ? ";
				}
			}
			
			// list players
			GamePlayerList list = new GamePlayerList();
			// Unlike the unfiltered account list, this selects every column, although only id,
			// game and status are read.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " " + condition + "ORDER BY id ASC LIMIT ? OFFSET ?");
			int index = 1;
			statement.setLong(index++, account.getId());
			if (statusMask != null) statement.setInt(index++, statusMask.getBits());
			if (statusSet != null) statement.setInt(index++, statusSet.getBits());
			statement.setLong(index++, (limit > Integer.MAX_VALUE) ? Integer.MAX_VALUE : limit);
			statement.setLong(index++, (start > Integer.MAX_VALUE) ? Integer.MAX_VALUE : start);
			result = statement.executeQuery();

			// read all objects
			while (result.next()) {
				GamePlayer object = new GamePlayer();
				object.setId(result.getLong("id"));
				object.setGame(new Game(result.getLong("game")));
				object.setAccount(account);
				object.setStatus(new BitGroup(result.getInt("status")));
				list.add(object);
			}
			
			return list;

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(Account account, BitGroup statusSet, BitGroup statusMask) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			// create complete condition
			String condition = "WHERE account = ? ";
			if (statusMask != null) {
				if (statusSet != null) {  // condition: status set & equality
					condition += "AND BITAND(status, ?) = ? ";
				} else {  // condition: status set & at least one bit
					condition += "AND BITAND(status, ?) > 0 ";
				}
			} else {
				// no bits set option
				if (statusSet != null) {  // condition: status set
					condition += "AND status = ? ";
				}
			}
			
			// get size
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " " + condition);
			int index = 1;
			statement.setLong(index++, account.getId());
			if (statusMask != null) statement.setInt(index++, statusMask.getBits());
			if (statusSet != null) statement.setInt(index++, statusSet.getBits());
			result = statement.executeQuery();
			result.next();
			long size = result.getLong("size");

			return size;

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long count(Game game) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			// Same query and result as size(Game).
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE game = ?");
			statement.setLong(1, game.getId());
			result = statement.executeQuery();
			result.next();
			long size = result.getLong("size");
			return size;

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Returns one count per input game, in input order, with zero for games that have no rows. For
	 * example, games [5, 9] with three rows for game 9 only give [0, 3]. An empty input returns an
	 * empty list without running a query, although a connection is still opened.
	 */
	@Override
	public LongList counts(GameList games) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			LongList list = new LongList();
			
			// skip if empty
			if (games.size() > 0) {
				// one placeholder per game
				StringBuilder condition = new StringBuilder();
				// Builds one placeholder per game; for example, three games give ?,?,?.
				condition.append('?');
				for (int i=1; i<games.size(); i++) {
					condition.append(',');
					condition.append('?');
				}
				// GROUP BY returns rows only for games that have players, which is why the list is
				// prefilled with zeros. count(account) counts the non-null account values.
				statement = connection.prepareStatement("SELECT game,count(account) AS size FROM " + table() + " WHERE game IN (" + condition.toString() + ") GROUP BY game");
				
				// set values
				for (int i=0; i<games.size(); i++) {
					statement.setLong(i+1, games.get(i).getId());	
					// Adds one zero slot per game in the same loop that binds the ids, so slot i
					// belongs to games.get(i).
					list.add(0L);
				}
				
				// execute SQL
				result = statement.executeQuery();
				
				// read list
				while (result.next()) {
					long id = result.getLong("game");
					// set proper value
					for (int i=0; i<games.size(); i++) {
						// Checks every position rather than stopping at the first match, so a game
						// listed twice gets its count in both slots. Each returned row costs one
						// pass over the input.
						if (games.get(i).getId() == id) list.set(i, result.getLong("size"));
					}
				}
			}
			
			return list;

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size() throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			// Total rows in the table across all games and accounts.
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			result.next();
			long size = result.getLong("size");
			return size;

		} catch (Exception exception) {
			throw (IOException)(new IOException()).initCause(exception);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
}
