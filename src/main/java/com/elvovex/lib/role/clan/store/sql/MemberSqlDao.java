/*
 * Stores clan memberships in a SQL table, with one row per Member holding clan id, account id,
 * title and position. Each data method gets a connection from DatabaseManager, prepares a
 * statement with the table name joined into the SQL text, and binds the values. It releases the
 * result, statement and connection in a finally block and rethrows any failure as an IOException
 * with the original as cause. A Position is saved as its enum ordinal, with -1 for no position,
 * and is rebuilt through Position.values(). The table these queries read is the one setup creates
 * from member.xml.
 */
package com.elvovex.lib.role.clan.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.role.clan.model.Clan;
import com.elvovex.lib.role.clan.model.Member;
import com.elvovex.lib.role.clan.model.MemberList;
import com.elvovex.lib.role.clan.model.Position;
import com.elvovex.lib.role.clan.store.MemberDao;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MemberSqlDao implements MemberDao {

	private String database;
	private String table;

	/**
	 * Uses "t_member" as the table name.
	 */
	public MemberSqlDao(String database) {
		this(database, "t_member");
	}

	/**
	 * The table name is placed directly in the SQL text rather than bound as a parameter, so it
	 * must be a name the database accepts as written.
	 */
	public MemberSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	@Override
	public void setup() throws IOException {
		try {
			// The table definition is read from member.xml in this class's package path, e.g.
			// com/elvovex/lib/role/clan/store/sql/member.xml, and is created under the
			// configured table name.
			DatabaseManager.createTable(this.database, new StringBuilder(this.getClass().getPackage().getName().replace('.', '/')).append("/member.xml").toString(), table);
		} catch (SQLException exp) {
			// initCause returns Throwable, so the cast restores the IOException type; the
			// SQLException stays reachable through getCause.
			throw (IOException) new IOException().initCause(exp);
		}	
	}

	public String table() {
		return table;
	}
	

	@Override
	public void create(Member object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			statement = connection.prepareStatement("INSERT INTO " + table() + " (clan, account, title, position ) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			statement.setLong(1, object.getClan().getId());
			statement.setLong(2, object.getAccount().getId());
			statement.setString(3, object.getTitle());
			// A null position is stored as -1, and any other as its ordinal, so the second
			// declared Position is stored as 1. Reordering the Position constants would change
			// what existing rows mean.
			statement.setInt(4, object.getPosition() == null ? -1 : object.getPosition().ordinal());
			statement.executeUpdate();
			
			result = statement.getGeneratedKeys();
			// Only the first generated key is read, and it becomes the member id.
			result.next();
			object.setId(result.getLong(1));
			
		} catch (Exception exp) {
			throw (IOException) new IOException().initCause(exp);
			
		} finally {
			// result is still null if the insert failed before keys were fetched; remove shows
			// closeResources being handed a null result.
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void update(Member object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			statement = connection.prepareStatement("UPDATE " + table() + " SET clan = ?, account = ?, title = ?, position = ? WHERE id = ?");
			statement.setLong(1, object.getClan().getId());
			statement.setLong(2, object.getAccount().getId());
			statement.setString(3, object.getTitle());
			statement.setInt(4, object.getPosition() == null ? -1 : object.getPosition().ordinal());
			statement.setLong(5, object.getId());
			statement.executeUpdate();
			
		} catch (Exception exp) {
			throw (IOException) new IOException().initCause(exp);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public void remove(Member object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			// Deletion goes only by id; the other fields of the Member are ignored.
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			statement.setLong(1, object.getId());
			statement.executeUpdate();
			
		} catch (Exception exp) {
			throw (IOException) new IOException().initCause(exp);
			
		} finally {
			DatabaseManager.closeResources(null, statement, connection);
		}		
	}

	@Override
	public Member get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			
			if (result.next()) {
				Member object = new Member();
				object.setId(id);
				object.setClan(new Clan(result.getLong("clan")));
				object.setAccount(new Account(result.getLong("account"), null));
				object.setTitle(result.getString("title"));
				// -1 maps back to null, and any other value indexes Position.values(). A stored
				// value outside that range throws, which surfaces as an IOException.
				object.setPosition(result.getInt("position") == -1 ? null : Position.values()[result.getInt("position")]);
				
				return object;
			}
			
		} catch (Exception exp) {
			throw (IOException) new IOException().initCause(exp);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}

		return null;
	}

	@Override
	public Member get(Account account) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE account = ?");
			statement.setLong(1, account.getId());
			result = statement.executeQuery();
			
			if (result.next()) {
				Member object = new Member();
				object.setId(result.getLong("id"));
				object.setClan(new Clan(result.getLong("clan")));
				// The caller's account object is reused rather than rebuilt from the id column.
				object.setAccount(account);
				object.setTitle(result.getString("title"));
				object.setPosition(result.getInt("position") == -1 ? null : Position.values()[result.getInt("position")]);
				
				return object;
			}
			
		} catch (Exception exp) {
			throw (IOException) new IOException().initCause(exp);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}

		return null;
	}

	@Override
	public MemberList list(AccountList accounts) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			MemberList list = new MemberList();
			
			// With no accounts, no query is run and an empty list is returned, because "IN ()" is
			// not valid SQL; statement and result then stay null for the cleanup.
			if (accounts.size() > 0) {
				// set query
				StringBuilder builder = new StringBuilder();
				// Builds one placeholder per account, so three accounts give "?,?,?".
				builder.append('?');
				for (int i = 1; i < accounts.size(); i++) {
					builder.append(',').append('?'); 
				}
				statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE account IN (" + builder.toString() + ")");
				// add each as argument
				for (int i = 0; i < accounts.size(); i++) {
					// JDBC parameters count from 1, hence i + 1.
					statement.setLong(i + 1, accounts.get(i).getId());
				}
				result = statement.executeQuery();
				while (result.next()) {
					Member object = new Member();
					object.setId(result.getLong("id"));
					object.setClan(new Clan(result.getLong("clan")));
					object.setAccount(new Account(result.getLong("account"), null));
					object.setTitle(result.getString("title"));
					object.setPosition(result.getInt("position") == -1 ? null : Position.values()[result.getInt("position")]);
					
					// add
					list.add(object);
				}
			}
			
			return list;
			
		} catch (Exception exp) {
			throw (IOException) new IOException().initCause(exp);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public MemberList list(Clan clan, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			MemberList list = new MemberList();
			
			// SIGN(position + 1) is 0 for -1 and 1 for any ordinal, so the DESC sort places
			// members with a position first, ordered by ascending ordinal. For example, positions
			// -1, 2, 0 come back as 0, 2, -1.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE clan = ? ORDER BY SIGN(position + 1) DESC, position ASC LIMIT ? OFFSET ?");
			statement.setLong(1, clan.getId());
			// LIMIT is bound before OFFSET to match the placeholder order, so start is the number
			// of rows skipped and limit is the page size.
			statement.setLong(2, limit);
			statement.setLong(3, start);
			result = statement.executeQuery();

			while (result.next()) {
				Member object = new Member();
				object.setId(result.getLong("id"));
				// The given clan object is attached to each row instead of a new one built from
				// the column.
				object.setClan(clan);
				object.setAccount(new Account(result.getLong("account"), null));
				object.setTitle(result.getString("title"));
				object.setPosition(result.getInt("position") == -1 ? null : Position.values()[result.getInt("position")]);
				// add
				list.add(object);
			}
			
			return list;
			
		} catch (Exception exp) {
			throw (IOException) new IOException().initCause(exp);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(Clan clan) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE clan = ?");
			statement.setLong(1, clan.getId());
			result = statement.executeQuery();

			// A count without GROUP BY yields exactly one row, so next() is not checked here.
			result.next();
			return result.getLong("size");
			
		} catch (Exception exp) {
			throw (IOException) new IOException().initCause(exp);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public MemberList list(Clan clan, Position position, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			MemberList list = new MemberList();
			
			// A null position is bound as -1, so it matches members with no position rather than
			// using an SQL NULL test. Sorting by id keeps the pages in a fixed order.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE clan = ? AND position = ? ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, clan.getId());
			statement.setInt(2, position == null ? -1 : position.ordinal());
			statement.setLong(3, limit);
			statement.setLong(4, start);
			result = statement.executeQuery();

			while (result.next()) {
				Member object = new Member();
				object.setId(result.getLong("id"));
				object.setClan(clan);
				object.setAccount(new Account(result.getLong("account"), null));
				object.setTitle(result.getString("title"));
				// The argument is reused because the WHERE clause guarantees every row has that
				// position.
				object.setPosition(position);
				// add
				list.add(object);
			}
			
			return list;
			
		} catch (Exception exp) {
			throw (IOException) new IOException().initCause(exp);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	@Override
	public long size(Clan clan, Position position) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE clan = ? AND position = ?");
			statement.setLong(1, clan.getId());
			// Uses the same null-to-minus-one mapping as the matching list method, so the count
			// covers the same rows that paging through that list returns.
			statement.setInt(2, position == null ? -1 : position.ordinal());
			result = statement.executeQuery();

			result.next();
			return result.getLong("size");
			
		} catch (Exception exp) {
			throw (IOException) new IOException().initCause(exp);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	@Override
	public MemberList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			MemberList list = new MemberList();
			
			// Lists members from every clan, paged in id order.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();

			while (result.next()) {
				Member object = new Member();
				object.setId(result.getLong("id"));
				object.setClan(new Clan(result.getLong("clan")));
				object.setAccount(new Account(result.getLong("account"), null));
				object.setTitle(result.getString("title"));
				object.setPosition(result.getInt("position") == -1 ? null : Position.values()[result.getInt("position")]);
				// add
				list.add(object);
			}
			
			return list;
			
		} catch (Exception exp) {
			throw (IOException) new IOException().initCause(exp);
			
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
			// Counts every row in the table regardless of clan.
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();

			result.next();
			return result.getLong("size");
			
		} catch (Exception exp) {
			throw (IOException) new IOException().initCause(exp);
			
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

}
