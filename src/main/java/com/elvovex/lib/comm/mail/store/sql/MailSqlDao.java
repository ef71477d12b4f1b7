package com.elvovex.lib.comm.mail.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.comm.mail.model.MailMessage;
import com.elvovex.lib.comm.mail.model.MailMessageList;
import com.elvovex.lib.comm.mail.store.MailDao;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class MailSqlDao implements MailDao {

	private String database;
	private String table;
	
	public MailSqlDao(String database) {
		// Defaults to the table name t_mail.
		this(database, "t_mail");
	}
	
	public MailSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	public void setup() throws IOException {
		try {
  		// The table layout is read from mail.xml in this class's package, turned into a resource
  		// path, and created under the configured table name.
  		DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/mail.xml", table);
		} catch (SQLException e) {
			// SQL failures are wrapped so callers only deal with IOException, with the original
			// kept as the cause.
			throw (IOException) new IOException().initCause(e);
		}
	}

	public String table() {
	  return table;
	}
	
	@Override
	public void create(MailMessage object) throws IOException {
	  Connection connection = null;
	  PreparedStatement statement = null;
	  ResultSet result = null;
	  try {
	    connection = DatabaseManager.getConnection(database, true);
	    
	    statement = connection.prepareStatement("INSERT INTO " + this.table() + " (sender, recipient, date_time, message_subject, message_body, message_read, sender_trash, recipient_trash ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
      // A null sender is stored as 0, which the read methods turn back into a null sender.
      statement.setLong(1, object.getSender() == null ? 0 : object.getSender().getId());
	    statement.setLong(2, object.getRecipient().getId());
	    statement.setTimestamp(3, new Timestamp(object.getDateTime().getTimestamp()));
	    // Subjects longer than 255 characters are cut to their first 255, so a 300-character
	    // subject is stored as characters 0 to 254.
	    statement.setString(4, object.getSubject().length() > 255 ? object.getSubject().substring(0, 255) : object.getSubject());
	    statement.setString(5, object.getBody());
	    statement.setBoolean(6, object.isRead());
	    // New messages always start visible on both sides; only trash() sets these flags.
	    statement.setBoolean(7, false);
	    statement.setBoolean(8, false);
	    statement.executeUpdate();
      result = statement.getGeneratedKeys();
      // Exactly one row is inserted, so the first generated key is this message's new id and is
      // written back onto the object.
      result.next();
      object.setId(result.getLong(1));
	    
	  } catch (Exception e) {
	    throw  (IOException) new IOException().initCause(e);
	  } finally {
	    // Runs on success and failure alike, so the connection is given back even if the insert or
	    // key read throws.
	    DatabaseManager.closeResources(result, statement, connection);
	  }
  }

  @Override
  public void create(MailMessage object, AccountList recipients) throws IOException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;
    try {
      connection = DatabaseManager.getConnection(database, true);
      
      // No generated keys are requested, so the rows inserted for each recipient get ids in the
      // table but the passed message object keeps its own id unchanged.
      statement = connection.prepareStatement("INSERT INTO " + this.table() + " (sender, recipient, date_time, message_subject, message_body, message_read, sender_trash, recipient_trash ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
      for (int i=0; i<recipients.size(); i++) {
      	statement.setLong(1, object.getSender() == null ? 0 : object.getSender().getId());
      	statement.setLong(2, recipients.get(i).getId());
        statement.setTimestamp(3, new Timestamp(object.getDateTime().getTimestamp()));
        statement.setString(4, object.getSubject().length() > 255 ? object.getSubject().substring(0, 255) : object.getSubject());
        statement.setString(5, object.getBody());
        statement.setBoolean(6, object.isRead());
        statement.setBoolean(7, false);
        statement.setBoolean(8, false);
        statement.addBatch();
      }
      // All recipients share one connection and one statement, so n recipients produce n rows from
      // a single batch, each a separate copy of the same message.
      statement.executeBatch();
      
    } catch (Exception e) {
      throw  (IOException) new IOException().initCause(e);
    } finally {
      DatabaseManager.closeResources(result, statement, connection);
    }
  }

  @Override
  public void create(MailMessageList objects) throws IOException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;
    try {
      connection = DatabaseManager.getConnection(database, true);
      
      // Unlike the recipient-list variant, keys are requested here so that each message in the
      // list receives its own id after the batch runs.
      statement = connection.prepareStatement("INSERT INTO " + this.table() + " (sender, recipient, date_time, message_subject, message_body, message_read, sender_trash, recipient_trash ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
      for (int i=0; i<objects.size(); i++) {
        MailMessage object = objects.get(i);
        statement.setLong(1, object.getSender() == null ? 0 : object.getSender().getId());
        // In this variant a null recipient is also stored as 0 rather than failing.
        statement.setLong(2, object.getRecipient() == null ? 0 : object.getRecipient().getId());
        statement.setTimestamp(3, new Timestamp(object.getDateTime().getTimestamp()));
        statement.setString(4, object.getSubject().length() > 255 ? object.getSubject().substring(0, 255) : object.getSubject());
        statement.setString(5, object.getBody());
        statement.setBoolean(6, object.isRead());
        statement.setBoolean(7, false);
        statement.setBoolean(8, false);
        statement.addBatch();
      }
      statement.executeBatch();
      result = statement.getGeneratedKeys();
      int index = 0;
      while (result.next()) {
        // Generated keys are assigned to the list by position, so the n-th key returned goes to
        // the n-th message added to the batch.
        objects.get(index++).setId(result.getLong(1));
      }
      
    } catch (Exception e) {
      throw  (IOException) new IOException().initCause(e);
    } finally {
      DatabaseManager.closeResources(result, statement, connection);
    }
  }

	@Override
	public void update(MailMessage object) throws IOException {
	  Connection connection = null;
	  PreparedStatement statement = null;
	  try {
	    connection = DatabaseManager.getConnection(database, true);
	    
	    // update message
	    statement = connection.prepareStatement("UPDATE " + this.table() + " SET sender = ?, recipient = ?, date_time = ?, message_subject = ?, message_body = ?, message_read = ? WHERE id = ?");
      statement.setLong(1, object.getSender() == null ? 0 : object.getSender().getId());
      statement.setLong(2, object.getRecipient().getId());
      statement.setTimestamp(3, new Timestamp(object.getDateTime().getTimestamp()));
      statement.setString(4, object.getSubject().length() > 255 ? object.getSubject().substring(0, 255) : object.getSubject());
      statement.setString(5, object.getBody());
      statement.setBoolean(6, object.isRead());
      statement.setLong(7, object.getId());
      statement.executeUpdate();
	    
	  } catch (Exception e) {
	    throw  (IOException) new IOException().initCause(e);
	  } finally {
	    // No result set is opened for an update, so null is passed in its place.
	    DatabaseManager.closeResources(null, statement, connection);
	  }
	}
	
	@Override
	public void remove(MailMessage object) throws IOException {
    Connection connection = null;
    PreparedStatement statement = null;
    try {
      connection = DatabaseManager.getConnection(database, true);
      
      // delete mail
      statement = connection.prepareStatement("DELETE FROM " + this.table() + " WHERE id = ?");
      statement.setLong(1, object.getId());
      statement.executeUpdate();
      
    } catch (Exception e) {
      throw  (IOException) new IOException().initCause(e);
    } finally {
      DatabaseManager.closeResources(null, statement, connection);
    }
	}
	
	@Override
  public void clear(DateTime cap) throws IOException {
	  Connection connection = null;
    PreparedStatement statement = null;
    try {
      connection = DatabaseManager.getConnection(database, true);
      
      // delete mail
      statement = connection.prepareStatement("DELETE FROM " + this.table() + " WHERE date_time < ?");
      statement.setTimestamp(1, new Timestamp(cap.getTimestamp()));
      statement.executeUpdate();
      
    } catch (Exception e) {
      throw  (IOException) new IOException().initCause(e);
    } finally {
      DatabaseManager.closeResources(null, statement, connection);
    }	  
  }

  @Override
	public MailMessage get(long id) throws IOException {
	  Connection connection = null;
	  PreparedStatement statement = null;
	  ResultSet result = null;
		MailMessage value = null;
		try {
      // The false flag is passed for every read-only query, while all writes pass true.
      connection = DatabaseManager.getConnection(database, false);
      statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE id = ?");
      statement.setLong(1, id);
      result = statement.executeQuery();
      // Returns null when no message has this id.
      if (result.next()) {
        value = new MailMessage();
        value.setId(id);
        // A stored sender of 0 stands for "no sender" and is read back as null, matching how the
        // create and update methods write a missing sender.
        value.setSender(result.getLong("sender") == 0 ? null : new Account(result.getLong("sender"), null));
        value.setRecipient(new Account(result.getLong("recipient"), null));
        // The stored timestamp is turned back into milliseconds for DateTime.
        value.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
        value.setSubject(result.getString("message_subject"));
        value.setBody(result.getString("message_body"));
        value.setRead(result.getBoolean("message_read"));
      }
			
		} catch (Exception e) {
			throw  (IOException) new IOException().initCause(e);
		} finally {
      DatabaseManager.closeResources(result, statement, connection);
    }
		return value;
	}
	
	@Override
	public void trash(Account account, MailMessage object) throws IOException {
	  Connection connection = null;
	  PreparedStatement statement = null;
	  try {
      connection = DatabaseManager.getConnection(database, true);
      
      // update message (messages without sender are trashed on both sides)
      if (object.getSender() == null || (object.getSender().equals(account) && object.getRecipient().equals(account))) {
        statement = connection.prepareStatement("UPDATE " + this.table() + " SET sender_trash = ?, recipient_trash = ? WHERE id = ?");
        statement.setBoolean(1, true);
        statement.setBoolean(2, true);
        statement.setLong(3, object.getId());
      } else if (object.getSender() != null && object.getSender().equals(account)) {
        statement = connection.prepareStatement("UPDATE " + this.table() + " SET sender_trash = ? WHERE id = ?");
        statement.setBoolean(1, true);
        statement.setLong(2, object.getId());
      } else {
        statement = connection.prepareStatement("UPDATE " + this.table() + " SET recipient_trash = ? WHERE id = ?");
        statement.setBoolean(1, true);
        statement.setLong(2, object.getId());
      }
      statement.executeUpdate();
      
    } catch (Exception e) {
      throw  (IOException) new IOException().initCause(e);
    } finally {
      DatabaseManager.closeResources(null, statement, connection);
    }
	}
	
	@Override
	public MailMessageList unreadList(Account account, long start, long limit) throws IOException {
	  Connection connection = null;
	  PreparedStatement statement = null;
	  ResultSet result = null;
		MailMessageList list = null;
		try {
      connection = DatabaseManager.getConnection(database, false);
      list = new MailMessageList();
      // Newest first by id; start is the number of rows skipped and limit the page size, so start
      // 20 with limit 10 returns the third page of ten.
      statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE recipient = ? AND message_read = ? AND recipient_trash = ? ORDER BY id DESC LIMIT ? OFFSET ?");
      statement.setLong(1, account.getId());
      statement.setBoolean(2, false);
      statement.setBoolean(3, false);
      statement.setLong(4, limit);
      statement.setLong(5, start);
      result = statement.executeQuery();
      while (result.next()) {
        MailMessage object = new MailMessage();
        object.setId(result.getLong("id"));
        object.setSender(result.getLong("sender") == 0 ? null : new Account(result.getLong("sender"), null));
        // The recipient is the account passed in rather than a new Account built from the stored
        // id, since the query only matches that account.
        object.setRecipient(account);
        object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
        object.setSubject(result.getString("message_subject"));
        object.setBody(result.getString("message_body"));
        object.setRead(result.getBoolean("message_read"));
        list.add(object);
      }
      
		} catch (Exception e) {
			throw  (IOException) new IOException().initCause(e);
		} finally {
      DatabaseManager.closeResources(result, statement, connection);
    }
		return list;
	}

	@Override
	public long unreadSize(Account account) throws IOException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;
		try {
      connection = DatabaseManager.getConnection(database, false);
      // Counts the same rows as unreadList for this account, so it can be used to work out how
      // many pages exist.
      statement = connection.prepareStatement("SELECT count(id) AS size FROM " + this.table() + " WHERE recipient = ? AND message_read = ? AND recipient_trash = ?");
      statement.setLong(1, account.getId());
      statement.setBoolean(2, false);
      statement.setBoolean(3, false);
      result = statement.executeQuery();
      // A count query always returns one row, so next() is not checked.
      result.next();
      return result.getLong("size");
		} catch (Exception e) {
			throw  (IOException) new IOException().initCause(e);
		} finally {
      DatabaseManager.closeResources(result, statement, connection);
    }
	}

  @Override
	public MailMessageList inboxList(Account account, long start, long limit) throws IOException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;
    MailMessageList list = null;
    try {
      connection = DatabaseManager.getConnection(database, false);
      list = new MailMessageList();
      statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE recipient = ? AND recipient_trash = ? ORDER BY id DESC LIMIT ? OFFSET ?");
      statement.setLong(1, account.getId());
      statement.setBoolean(2, false);
      statement.setLong(3, limit);
      statement.setLong(4, start);
      result = statement.executeQuery();
      while (result.next()) {
        MailMessage object = new MailMessage();
        object.setId(result.getLong("id"));
        object.setSender(result.getLong("sender") == 0 ? null : new Account(result.getLong("sender"), null));
        object.setRecipient(account);
        object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
        object.setSubject(result.getString("message_subject"));
        object.setBody(result.getString("message_body"));
        object.setRead(result.getBoolean("message_read"));
        list.add(object);
      }
      
    } catch (Exception e) {
      throw  (IOException) new IOException().initCause(e);
    } finally {
      DatabaseManager.closeResources(result, statement, connection);
    }
    return list;
	}
	
  @Override
  public long inboxSize(Account account) throws IOException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;
    try {
      connection = DatabaseManager.getConnection(database, false);
      // Read messages are included; only messages the recipient has trashed are left out.
      statement = connection.prepareStatement("SELECT count(id) AS size FROM " + this.table() + " WHERE recipient = ? AND recipient_trash = ?");
      statement.setLong(1, account.getId());
      statement.setBoolean(2, false);
      result = statement.executeQuery();
      result.next();
      return result.getLong("size");
    } catch (Exception e) {
      throw  (IOException) new IOException().initCause(e);
    } finally {
      DatabaseManager.closeResources(result, statement, connection);
    }
  }
  
	@Override
	public MailMessageList sentList(Account account, long start, long limit) throws IOException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;
    MailMessageList list = null;
    try {
      connection = DatabaseManager.getConnection(database, false);
      list = new MailMessageList();
      statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE sender = ? AND sender_trash = ? ORDER BY id DESC LIMIT ? OFFSET ?");
      // A null account is looked up as sender 0, which lists the messages created without a
      // sender.
      statement.setLong(1, account == null ? 0 : account.getId());
      statement.setBoolean(2, false);
      statement.setLong(3, limit);
      statement.setLong(4, start);
      result = statement.executeQuery();
      while (result.next()) {
        MailMessage object = new MailMessage();
        object.setId(result.getLong("id"));
        // The sender is the passed account, which may be null when listing messages that were sent
        // without a sender.
        object.setSender(account);
        object.setRecipient(new Account(result.getLong("recipient"), null));
        object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
        object.setSubject(result.getString("message_subject"));
        object.setBody(result.getString("message_body"));
        object.setRead(result.getBoolean("message_read"));
        list.add(object);
      }
      
    } catch (Exception e) {
      throw  (IOException) new IOException().initCause(e);
    } finally {
      DatabaseManager.closeResources(result, statement, connection);
    }
    return list;
	}

  @Override
  public long sentSize(Account account) throws IOException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;
    try {
      connection = DatabaseManager.getConnection(database, false);
      statement = connection.prepareStatement("SELECT count(id) AS size FROM " + this.table() + " WHERE sender = ? AND sender_trash = ?");
      statement.setLong(1, account == null ? 0 : account.getId());
      statement.setBoolean(2, false);
      result = statement.executeQuery();
      result.next();
      return result.getLong("size");
    } catch (Exception e) {
      throw  (IOException) new IOException().initCause(e);
    } finally {
      DatabaseManager.closeResources(result, statement, connection);
    }
  }
	
  @Override
  public MailMessageList unreadList(DateTime begin, DateTime end, long start, long limit) throws IOException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;
    try {
      connection = DatabaseManager.getConnection(database, false);
      MailMessageList list = new MailMessageList();
      // The range includes begin and excludes end, so consecutive ranges never count a message
      // twice.
      statement = connection.prepareStatement("SELECT * FROM " + this.table() + " WHERE date_time >= ? AND date_time < ? AND message_read = ? AND recipient_trash = ? ORDER BY id DESC LIMIT ? OFFSET ?");
      statement.setTimestamp(1, new Timestamp(begin.getTimestamp()));
      statement.setTimestamp(2, new Timestamp(end.getTimestamp()));
      statement.setBoolean(3, false);
      statement.setBoolean(4, false);
      statement.setLong(5, limit);
      statement.setLong(6, start);
      result = statement.executeQuery();
      while (result.next()) {
        MailMessage object = new MailMessage();
        object.setId(result.getLong("id"));
        object.setSender(result.getLong("sender") == 0 ? null : new Account(result.getLong("sender"), null));
        object.setRecipient(new Account(result.getLong("recipient"), null));
        object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
        object.setSubject(result.getString("message_subject"));
        object.setBody(result.getString("message_body"));
        object.setRead(result.getBoolean("message_read"));
        list.add(object);
      }
      
      return list;
    } catch (Exception e) {
      throw  (IOException) new IOException().initCause(e);
    } finally {
      DatabaseManager.closeResources(result, statement, connection);
    }
  }

  @Override
  public long unreadSize(DateTime begin, DateTime end) throws IOException {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet result = null;
    try {
      connection = DatabaseManager.getConnection(database, false);
      // Uses the same filter as the date-range list, so this count matches the total number of
      // rows that paging through it yields.
      statement = connection.prepareStatement("SELECT count(id) AS size FROM " + this.table() + " WHERE date_time >= ? AND date_time < ? AND message_read = ? AND recipient_trash = ?");
      statement.setTimestamp(1, new Timestamp(begin.getTimestamp()));
      statement.setTimestamp(2, new Timestamp(end.getTimestamp()));
      statement.setBoolean(3, false);
      statement.setBoolean(4, false);
      result = statement.executeQuery();
      result.next();
      return result.getLong("size");
    } catch (Exception e) {
      throw  (IOException) new IOException().initCause(e);
    } finally {
      DatabaseManager.closeResources(result, statement, connection);
    }
  }

}
