/*
 * Keeps one due time per id in a SQL table reached through DatabaseManager by database name. set
 * inserts or updates after checking whether the row exists, remove deletes it, and list pages
 * through ids due strictly before a moment. Any exception is wrapped as the cause of an
 * IOException, and resources are closed in finally blocks.
 */
package com.elvovex.lib.exec.trigger.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.exec.trigger.store.TriggerDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * SQL data access object for triggers: one row per id with its due time.
 */
public class TriggerSqlDao implements TriggerDao {

	private String database;
	private String table;

	public TriggerSqlDao(String database) {
		this(database, "t_trigger");
	}

	public TriggerSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	@Override
	public void setup() throws IOException {
		try {
			// The table definition is read from trigger.xml beside this class, with the package
			// turned into a path, e.g. a package a.b.c gives a/b/c/trigger.xml.
			DatabaseManager.createTable(database, getClass().getPackage().getName().replace('.', '/') + "/trigger.xml", table);
		} catch (SQLException e) {
			throw (IOException)new IOException().initCause(e);
		}
	}

	public String table() {
		return table;
	}

	@Override
	public void set(long id, DateTime dateTime) throws IOException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			con = DatabaseManager.getConnection(database, true);
			stmt = con.prepareStatement("SELECT id FROM " + table() + " WHERE id = ?");
			stmt.setLong(1, id);
			res = stmt.executeQuery();
			// The result set and the first statement are closed here because stmt is reassigned
			// below and the finally block only closes the last statement.
			boolean exists = res.next();
			res.close();
			stmt.close();
			if (exists) {
				stmt = con.prepareStatement("UPDATE " + table() + " SET trigger_time = ? WHERE id = ?");
			} else {
				// Both statements take trigger_time first and id second, so the same two setters
				// below serve either branch.
				stmt = con.prepareStatement("INSERT INTO " + table() + " (trigger_time, id) VALUES (?, ?)");
			}
			// A null dateTime stores SQL NULL; NULL never satisfies the less-than test in list, so
			// such an id is never listed.
			stmt.setTimestamp(1, dateTime == null ? null : new Timestamp(dateTime.getTimestamp()));
			stmt.setLong(2, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
	}

	@Override
	public void remove(long id) throws IOException {
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DatabaseManager.getConnection(database, true);
			stmt = con.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(null, stmt, con);
		}
	}

	@Override
	public LongList list(DateTime dateTime, long start, long limit) throws IOException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			con = DatabaseManager.getConnection(database, false);
			// LIMIT comes before OFFSET in the text, so limit binds to parameter 2 and start to
			// parameter 3; e.g. start 20 and limit 10 return the 21st to 30th earliest ids.
			stmt = con.prepareStatement("SELECT id FROM " + table() + " WHERE trigger_time < ? ORDER BY trigger_time ASC LIMIT ? OFFSET ?");
			stmt.setTimestamp(1, new Timestamp(dateTime.getTimestamp()));
			stmt.setLong(2, limit);
			stmt.setLong(3, start);
			res = stmt.executeQuery();
			LongList ids = new LongList();
			while (res.next()) {
				ids.add(res.getLong("id"));
			}
			return ids;
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(res, stmt, con);
		}
	}
}
