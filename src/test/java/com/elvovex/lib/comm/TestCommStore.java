/*
 * Integration tests for the mail, news, vote and wall DAOs, all on one in-memory H2 database
 * registered once under commdb. Each test runs setup for its DAO, then stores, reads, updates and
 * removes rows. It checks the counts each DAO derives: sent, inbox and unread mail per account,
 * news per channel, votes ordered by rating, and wall messages per wall and after a time.
 */
package com.elvovex.lib.comm;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.db.proxool.ProxoolDatabaseHandler;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.comm.mail.model.MailMessage;
import com.elvovex.lib.comm.mail.store.sql.MailSqlDao;
import com.elvovex.lib.comm.news.model.NewsChannel;
import com.elvovex.lib.comm.news.model.NewsMessage;
import com.elvovex.lib.comm.news.store.sql.NewsSqlDao;
import com.elvovex.lib.comm.vote.model.Vote;
import com.elvovex.lib.comm.vote.store.sql.VoteSqlDao;
import com.elvovex.lib.comm.wall.model.WallMessage;
import com.elvovex.lib.comm.wall.store.sql.WallSqlDao;
import com.elvovex.lib.disp.picture.model.RemotePicture;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the mail, news, vote and wall DAOs against one in-memory H2 database.
 */
public class TestCommStore {

	private static final String DATABASE = "commdb";

	private static Account a = new Account(1, "a");
	private static Account b = new Account(2, "b");

	@BeforeClass
	public static void setUp() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database, with its tables, alive between
		// connections.
		String url = "jdbc:h2:mem:~/" + DATABASE + ";DB_CLOSE_DELAY=-1";
		DatabaseManager.putHandler(DATABASE, new ProxoolDatabaseHandler(DATABASE, "org.h2.Driver", url, url, "sa", ""));
	}

	@Test
	public void testMail() throws IOException {
		MailSqlDao dao = new MailSqlDao(DATABASE);
		dao.setup();
		MailMessage message = new MailMessage();
		message.setSender(a);
		message.setDateTime(new DateTime(1000000));
		message.setSubject("Join");
		message.setBody("Join my game.");
		AccountList recipients = new AccountList();
		recipients.add(b);
		recipients.add(a);
		dao.create(message, recipients);
		// There is one sent copy per recipient, so two.
		Assert.assertEquals(2, dao.sentSize(a));
		Assert.assertEquals(1, dao.inboxSize(b));
		Assert.assertEquals(1, dao.unreadSize(b));

		MailMessage received = dao.inboxList(b, 0, 10).get(0);
		Assert.assertEquals("Join my game.", received.getBody());
		received.setRead(true);
		dao.update(received);
		// Marking the message read and updating it clears b's unread count.
		Assert.assertEquals(0, dao.unreadSize(b));
		// the recipient's trash leaves the sender's copy
		dao.trash(b, received);
		Assert.assertEquals(0, dao.inboxSize(b));
		Assert.assertEquals(2, dao.sentSize(a));
		// a message to oneself goes to both trashes
		MailMessage self = dao.inboxList(a, 0, 10).get(0);
		dao.trash(a, self);
		// a's sent count falls from 2 to 1.
		Assert.assertEquals(1, dao.sentSize(a));

		dao.remove(received);
		Assert.assertNull(dao.get(received.getId()));
		// The remaining message is dated 1,000,000 ms. Clearing with 1,000,001 removes it, leaving
		// a with nothing sent.
		dao.clear(new DateTime(1000001));
		Assert.assertEquals(0, dao.sentSize(a));
	}

	@Test
	public void testNews() throws IOException {
		NewsSqlDao dao = new NewsSqlDao(DATABASE);
		dao.setup();
		NewsMessage message = new NewsMessage();
		message.setDateTime(new DateTime(1000000));
		message.setChannel(new NewsChannel("Public"));
		message.setTitle("Welcome");
		message.setText("Hello.");
		RemotePicture picture = new RemotePicture();
		picture.setPath("news.png");
		message.setPicture(picture);
		dao.create(message);
		NewsMessage stored = dao.get(message.getId());
		// No author was set, so it reads back as null.
		Assert.assertNull(stored.getAuthor());
		// The picture is stored by its path and comes back as a RemotePicture.
		Assert.assertEquals("news.png", ((RemotePicture)stored.getPicture()).getPath());

		message.setChannel(new NewsChannel("Admin"));
		message.setAuthor(a);
		dao.update(message);
		// The update moves the message to Admin and leaves Public empty.
		Assert.assertEquals(1, dao.size(new NewsChannel("Admin")));
		Assert.assertEquals(0, dao.size(new NewsChannel("Public")));
		Assert.assertEquals("Admin", dao.channelList(0, 10).get(0).getName());
		dao.remove(message);
		Assert.assertEquals(0, dao.size());
	}

	@Test
	public void testVote() throws IOException {
		VoteSqlDao dao = new VoteSqlDao(DATABASE);
		dao.setup();
		Vote few = new Vote();
		few.setId(1);
		// The total is 6, one short of 7.
		few.setCount(5, 6);
		dao.create(few);
		Vote many = new Vote();
		many.setId(2);
		many.setCount(2, 7);
		dao.create(many);
		// fewer than 7 votes sort below any rated entry
		Assert.assertEquals(2, dao.list(0, 10).get(0).getId());
		few.setCount(5, 7);
		dao.update(few);
		// Once entry 1 also reaches 7, its 5 ranks it above entry 2.
		Assert.assertEquals(1, dao.list(0, 10).get(0).getId());
		Assert.assertEquals(5.0, dao.get(1).getAverageCount(), 0);
		LongList ids = new LongList();
		ids.add(2L);
		// Listing by ids returns entry 2 with its total of 7.
		Assert.assertEquals(7, dao.list(ids).get(0).getTotalCount());
		dao.delete(1);
		Assert.assertEquals(1, dao.size());
	}

	@Test
	public void testWall() throws IOException {
		WallSqlDao dao = new WallSqlDao(DATABASE);
		dao.setup();
		for (int i = 1; i <= 2; i++) {
			WallMessage message = new WallMessage();
			message.setAccount(a);
			message.setDateTime(new DateTime(i * 1000000L));
			message.setText("Message " + i);
			// Both messages go to wall 7, dated 1,000,000 ms and 2,000,000 ms.
			dao.append(7, message);
		}
		Assert.assertEquals(2, dao.size(7));
		// Counts are per wall, so wall 8 has none.
		Assert.assertEquals(0, dao.size(8));
		// newest first
		WallMessage newest = dao.list(7, 0, 10).get(0);
		Assert.assertEquals("Message 2", newest.getText());
		// Only message 2 counts: message 1, dated exactly 1,000,000, is not after the given time.
		Assert.assertEquals(1, dao.size(7, new DateTime(1000000)));
		newest.setText("Changed");
		dao.update(newest);
		Assert.assertEquals("Changed", dao.get(newest.getId()).getText());
		dao.remove(newest);
		// After message 2 is removed, one message remains from time 0 on.
		Assert.assertEquals(1, dao.list(7, new DateTime(0), 0, 10).size());
		dao.clear(7);
		Assert.assertEquals(0, dao.size(7));
	}

}
