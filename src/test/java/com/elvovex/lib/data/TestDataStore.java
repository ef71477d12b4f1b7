/*
 * Checks the SQL stores of the data and record packages, all against one H2 in-memory database
 * registered once per class under a shared name. Each test builds its store on that name, calls
 * setup before any other call, then creates a row, changes it, reads it back by id, key or page,
 * and removes it. The two accounts exist only in memory; their ids are all the stores see of them.
 */
package com.elvovex.lib.data;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.db.proxool.ProxoolDatabaseHandler;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.data.count.model.Count;
import com.elvovex.lib.data.count.store.sql.CountSqlDao;
import com.elvovex.lib.data.event.model.History;
import com.elvovex.lib.data.event.store.sql.HistorySqlDao;
import com.elvovex.lib.data.honor.model.Award;
import com.elvovex.lib.data.honor.model.Reward;
import com.elvovex.lib.data.honor.store.sql.AwardSqlDao;
import com.elvovex.lib.data.honor.store.sql.RewardSqlDao;
import com.elvovex.lib.data.payload.model.Payload;
import com.elvovex.lib.data.payload.store.sql.PayloadSqlDao;
import com.elvovex.lib.data.score.model.Ranking;
import com.elvovex.lib.data.score.model.RankingList;
import com.elvovex.lib.data.score.model.Rating;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.data.score.store.sql.RankingSqlDao;
import com.elvovex.lib.data.score.store.sql.RatingSqlDao;
import com.elvovex.lib.disp.record.model.Record;
import com.elvovex.lib.disp.record.model.RecordType;
import com.elvovex.lib.disp.record.store.sql.RecordSqlDao;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the data and record DAOs against one in-memory H2 database.
 */
public class TestDataStore {

	/**
	 * Name under which the handler is registered and which every store is given; it is also part
	 * of the H2 URL.
	 */
	private static final String DATABASE = "datadb";

	/**
	 * Ids 1 and 2 are what stores save for these accounts; testScore also reuses the id as the
	 * rank.
	 */
	private static Account a = new Account(1, "a");
	private static Account b = new Account(2, "b");

	/**
	 * Runs once before any test, so every store below finds a handler registered under DATABASE.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		// DB_CLOSE_DELAY=-1 makes H2 keep the in-memory database until the JVM ends, so rows
		// survive when the pool closes its last connection between calls.
		String url = "jdbc:h2:mem:~/" + DATABASE + ";DB_CLOSE_DELAY=-1";
		DatabaseManager.putHandler(DATABASE, new ProxoolDatabaseHandler(DATABASE, "org.h2.Driver", url, url, "sa", ""));
	}

	@Test
	public void testCount() throws IOException {
		CountSqlDao dao = new CountSqlDao(DATABASE);
		// setup is called before the first create on each store.
		dao.setup();
		Count count = new Count();
		count.setId(7);
		dao.create(count);
		// A count created at 0 and then raised twice and lowered once gives 1, as asserted below.
		dao.inc(7);
		dao.inc(7);
		dao.dec(7);
		Assert.assertEquals(1, dao.get(7).getCount());
		// update writes the object's count 5 over the stored 1.
		count.setCount(5);
		dao.update(count);
		LongList ids = new LongList();
		// Id 8 was never created and is put first, so the result's position 0 must be null and
		// position 1 must hold id 7.
		ids.add(8L);
		ids.add(7L);
		// ids keep their order, an unknown id gives null
		Assert.assertNull(dao.list(ids).get(0));
		Assert.assertEquals(5, dao.list(ids).get(1).getCount());
		// Only id 7 exists, so the size is 1.
		Assert.assertEquals(1, dao.size());
		dao.delete(7);
		Assert.assertNull(dao.get(7));
	}

	@Test
	public void testHistory() throws IOException {
		HistorySqlDao dao = new HistorySqlDao(DATABASE);
		dao.setup();
		History history = new History();
		history.setDateTime(new DateTime(1000000));
		history.setEvent("Game won by: a");
		dao.create(history);
		// create has set the id on the object, which is used here to read the row back.
		History stored = dao.get(history.getId());
		// No account was set before create, so none is stored.
		Assert.assertNull(stored.getAccount());
		Assert.assertEquals(1000000, stored.getDateTime().getTimestamp());
		history.setAccount(a);
		dao.update(history);
		// The one history row is first in the page and now carries account a's id 1.
		Assert.assertEquals(1, dao.list(0, 10).get(0).getAccount().getId());
		dao.remove(history);
		Assert.assertEquals(0, dao.size());
	}

	@Test
	public void testHonor() throws IOException {
		AwardSqlDao awards = new AwardSqlDao(DATABASE);
		awards.setup();
		RewardSqlDao rewards = new RewardSqlDao(DATABASE);
		rewards.setup();
		Award award = new Award();
		award.setName("Games Won");
		awards.create(award);
		// The lookup by name ignores case: "games won" finds "Games Won".
		Assert.assertEquals(award.getId(), awards.get("games won").getId());
		try {
			// A name that differs only in case is refused; the store raises an IOException whose
			// cause is an IllegalArgumentException.
			awards.create(new Award(0, "GAMES WON"));
			Assert.fail("award names are unique");
		} catch (IOException e) {
			Assert.assertTrue(e.getCause() instanceof IllegalArgumentException);
		}

		Reward reward = new Reward();
		reward.setAccount(a);
		reward.setAward(award);
		reward.setCount(1);
		rewards.create(reward);
		reward.setCount(2);
		rewards.update(reward);
		Assert.assertEquals(2, rewards.get(a, award).getCount());
		// b was never given a reward for this award, so the lookup gives null.
		Assert.assertNull(rewards.get(b, award));
		Assert.assertEquals(1, rewards.list(award, 0, 10).size());
		rewards.remove(reward);
		// After the remove, a has no rewards left; the award is removed only after its reward.
		Assert.assertEquals(0, rewards.size(a));
		awards.remove(award);
		Assert.assertNull(awards.get(award.getId()));
	}

	@Test
	public void testPayload() throws IOException {
		PayloadSqlDao dao = new PayloadSqlDao(DATABASE);
		dao.setup();
		Payload payload = new Payload();
		payload.setBytes(new byte[] {1, 2, 3});
		dao.create(payload);
		// The byte array round-trips unchanged through create and get.
		Assert.assertArrayEquals(new byte[] {1, 2, 3}, dao.get(payload.getId()).getBytes());
		payload.setBytes(new byte[] {4});
		dao.update(payload);
		Assert.assertArrayEquals(new byte[] {4}, dao.list(0, 10).get(0).getBytes());
		dao.remove(payload);
		Assert.assertNull(dao.get(payload.getId()));
	}

	@Test
	public void testScore() throws IOException {
		RankingSqlDao rankings = new RankingSqlDao(DATABASE);
		rankings.setup();
		RatingSqlDao ratings = new RatingSqlDao(DATABASE);
		ratings.setup();

		RankingList list = new RankingList();
		// Ranks 1 and 2 come from the account ids; both rankings are stored by one insert call.
		for (Account account : new Account[] {a, b}) {
			Ranking ranking = new Ranking();
			ranking.setAccount(account);
			ranking.setRank(account.getId());
			list.add(ranking);
		}
		rankings.insert(list);
		Assert.assertEquals(2, rankings.get(b).getRank());
		// A ranking read by account carries its id, which update and the get by id below use.
		Ranking ranking = rankings.get(a);
		ranking.setRank(3);
		rankings.update(ranking);
		Assert.assertEquals(3, rankings.get(ranking.getId()).getRank());
		// clear removes every ranking, so the size falls to 0.
		rankings.clear();
		Assert.assertEquals(0, rankings.size());

		Rating rating = new Rating();
		rating.setAccount(b);
		rating.setRating(950);
		rating.setVolatility(400);
		rating.setCompetitions(1);
		ratings.create(rating);
		rating.setRating(1000);
		ratings.update(rating);
		AccountList accounts = new AccountList();
		accounts.add(a);
		accounts.add(b);
		RatingList found = ratings.list(accounts);
		// Delta 0 asks for the exact value 1000 written by update.
		Assert.assertEquals(1000, found.get(b).getRating(), 0);
		// Only b has a rating, so the list has no entry for a.
		Assert.assertNull(found.get(a));
		ratings.remove(rating);
		Assert.assertNull(ratings.get(b));
	}

	@Test
	public void testRecord() throws IOException {
		RecordSqlDao dao = new RecordSqlDao(DATABASE);
		dao.setup();
		Record record = new Record();
		record.setDateTime(new DateTime(2000000));
		record.setRecordType(RecordType.ERROR);
		record.setSource("Tourney");
		record.setMessage("failed");
		dao.create(record);
		// The record type enum survives the round trip.
		Assert.assertEquals(RecordType.ERROR, dao.get(record.getId()).getRecordType());
		record.setMessage("failed again");
		dao.update(record);
		Assert.assertEquals("failed again", dao.list(0, 10).get(0).getMessage());
		dao.remove(record);
		Assert.assertEquals(0, dao.size());
	}

}
