/*
 * Runs the four clan SQL DAOs (clans, members, petitions, portraits) against one in-memory H2
 * database that is registered once under DATABASE. Each test calls setup() on its own DAO before
 * any other call. It then goes through create, read, update and remove, checking each step through
 * the DAO's queries. The static accounts and clan are shared by the member, petition and portrait
 * tests, and each of those tests leaves its own table in a known state.
 */
package com.elvovex.lib.role.clan;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.db.proxool.ProxoolDatabaseHandler;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.disp.picture.model.LocalPicture;
import com.elvovex.lib.role.clan.model.Clan;
import com.elvovex.lib.role.clan.model.Member;
import com.elvovex.lib.role.clan.model.MemberList;
import com.elvovex.lib.role.clan.model.Petition;
import com.elvovex.lib.role.clan.model.Portrait;
import com.elvovex.lib.role.clan.model.Position;
import com.elvovex.lib.role.clan.store.sql.ClanSqlDao;
import com.elvovex.lib.role.clan.store.sql.MemberSqlDao;
import com.elvovex.lib.role.clan.store.sql.PetitionSqlDao;
import com.elvovex.lib.role.clan.store.sql.PortraitSqlDao;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the clan DAOs against one in-memory H2 database.
 */
public class TestClanStore {

	private static final String DATABASE = "clandb";

	private static Account a = new Account(1, "a");
	private static Account b = new Account(2, "b");
	private static Clan clan = new Clan(5);

	@BeforeClass
	public static void setUp() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive for the whole JVM, so tables made
		// by one test's setup() are still there when later tests open new connections.
		String url = "jdbc:h2:mem:~/" + DATABASE + ";DB_CLOSE_DELAY=-1";
		DatabaseManager.putHandler(DATABASE, new ProxoolDatabaseHandler(DATABASE, "org.h2.Driver", url, url, "sa", ""));
	}

	@Test
	public void testClan() throws IOException {
		ClanSqlDao dao = new ClanSqlDao(DATABASE);
		dao.setup();
		// This local clan hides the static one, so renaming and removing it here leaves the clan
		// the other tests use untouched.
		Clan clan = new Clan();
		clan.setName("Condors");
		dao.create(clan);
		try {
			Clan other = new Clan();
			// The name differs only in case, so the test expects create to fail with an
			// IOException whose cause is an IllegalArgumentException, which makes name uniqueness
			// case-insensitive.
			other.setName("CONDORS");
			dao.create(other);
			Assert.fail("clan names are unique");
		} catch (IOException e) {
			Assert.assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
		clan.setName("Pumas");
		dao.update(clan);
		// A lower-case lookup finds the renamed clan, and the old name no longer resolves after
		// the update.
		Assert.assertEquals(clan.getId(), dao.get("pumas").getId());
		Assert.assertNull(dao.get("condors"));
		Assert.assertEquals(1, dao.list(0, 10).size());
		dao.remove(clan);
		// The count drops to 0 because only this test writes clans.
		Assert.assertEquals(0, dao.size());
	}

	@Test
	public void testMember() throws IOException {
		MemberSqlDao dao = new MemberSqlDao(DATABASE);
		dao.setup();
		Account[] accounts = {a, b};
		// Account a gets no position and account b is LEADER, so b is created second but must be
		// listed first.
		Position[] positions = {null, Position.LEADER};
		for (int i = 0; i < 2; i++) {
			Member member = new Member();
			member.setClan(clan);
			member.setAccount(accounts[i]);
			member.setTitle("Title " + i);
			member.setPosition(positions[i]);
			dao.create(member);
		}
		// ranked members first, those without a position last
		MemberList members = dao.list(clan, 0, 10);
		Assert.assertEquals(Position.LEADER, members.get(0).getPosition());
		Assert.assertNull(members.get(1).getPosition());
		Assert.assertEquals(1, dao.size(clan, Position.LEADER));

		// Members are looked up by account here, one row per account.
		Member member = dao.get(a);
		member.setPosition(Position.OFFICER);
		dao.update(member);
		AccountList list = new AccountList();
		list.add(a);
		Assert.assertEquals(Position.OFFICER, dao.list(list).get(0).getPosition());
		dao.remove(member);
		Assert.assertNull(dao.get(a));
		// Only b's row is left.
		Assert.assertEquals(1, dao.size());
	}

	@Test
	public void testPetition() throws IOException {
		PetitionSqlDao dao = new PetitionSqlDao(DATABASE);
		dao.setup();
		Petition petition = new Petition();
		petition.setClan(clan);
		petition.setAccount(a);
		petition.setRequest("Let me in.");
		// With the request at 1000000 and the response at 3000000, the cutoff 2000000 lies between
		// the two and keeps the row, while 4000000 lies after both and removes it.
		petition.setRequestTime(new DateTime(1000000));
		dao.create(petition);
		// Before any response is stored, the response time reads back as null.
		Assert.assertNull(dao.get(clan, a).getResponseTime());
		petition.setResponse("Welcome.");
		petition.setResponseTime(new DateTime(3000000));
		petition.setAccepted(true);
		dao.update(petition);
		Assert.assertTrue(dao.get(petition.getId()).isAccepted());
		// an accepted petition stays when the account's open ones are cleared
		dao.clear(a);
		Assert.assertEquals(1, dao.size(a));
		dao.clear(new DateTime(2000000));
		Assert.assertEquals(1, dao.size(clan));
		dao.clear(new DateTime(4000000));
		Assert.assertEquals(0, dao.size());
	}

	@Test
	public void testPortrait() throws IOException {
		PortraitSqlDao dao = new PortraitSqlDao(DATABASE);
		dao.setup();
		Portrait portrait = new Portrait();
		// The portrait uses the clan's id as its own, so it is stored and fetched by clan id.
		portrait.setId(clan.getId());
		portrait.setStatement("We fly high.");
		portrait.setPreferences(new BitGroup(3));
		LocalPicture picture = new LocalPicture();
		picture.setPayload(new byte[] {1, 2});
		portrait.setPicture(picture);
		dao.create(portrait);
		Portrait stored = dao.get(clan.getId());
		// The stored picture comes back as a LocalPicture with the same payload bytes.
		Assert.assertArrayEquals(new byte[] {1, 2}, ((LocalPicture)stored.getPicture()).getPayload());
		Assert.assertEquals(3, stored.getPreferences().getBits());
		// The avatar was never set, so it reads back as null.
		Assert.assertNull(stored.getAvatar());
		// Updating with a null picture must clear the stored one, as the list read below checks.
		portrait.setPicture(null);
		portrait.setCreation(new DateTime(1000000));
		dao.update(portrait);
		Assert.assertNull(dao.list(0, 10).get(0).getPicture());
		dao.remove(portrait);
		Assert.assertNull(dao.get(clan.getId()));
	}

}
