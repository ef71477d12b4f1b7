/*
 * Runs one end-to-end JUnit test of the user store DAOs against an in-memory H2 database reached
 * through a Proxool handler registered under a single database key. The DAOs are set up and
 * exercised in sequence: accounts (the built-in root account, password changes, create,
 * case-insensitive lookup, duplicate rejection, listing, update, remove), then contacts, access
 * records, profiles, settings and security. Later steps depend on earlier ones: counts assume the
 * accounts created before them, and the access record is tied to the updated account.
 * DatabaseManager.close ends the run.
 */
package com.elvovex.lib.role.user.store;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.db.proxool.ProxoolDatabaseHandler;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.role.user.model.Access;
import com.elvovex.lib.role.user.model.AccessList;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Contact;
import com.elvovex.lib.role.user.model.Profile;
import com.elvovex.lib.role.user.model.ProfileList;
import com.elvovex.lib.role.user.store.sql.AccessSqlDao;
import com.elvovex.lib.role.user.store.sql.AccountSqlDao;
import com.elvovex.lib.role.user.store.sql.ContactSqlDao;
import com.elvovex.lib.role.user.store.sql.ProfileSqlDao;
import com.elvovex.lib.role.user.store.sql.SecuritySqlDao;
import com.elvovex.lib.role.user.store.sql.SettingSqlDao;

import org.junit.Assert;
import org.junit.Test;

public class TestUserStore {

	/** Test for sample H2 database access. */ 
	@Test 
	public void testH2() throws Exception {
		// h2, we'll use the in-memory version
		String alias = "user";
		String address = "h2:mem:~/";
		String driver = "org.h2.Driver"; 
		String schema = "usertestschema"; // NOTE: dont use public
		String option = ";DB_CLOSE_DELAY=-1"; // keeps the in-memory database open until the VM ends
		String user = "sa";
		String password = ""; 
		// Produces jdbc:h2:mem:~/usertestschema;DB_CLOSE_DELAY=-1, the in-memory database every
		// DAO below shares.
		String writableURL = "jdbc:" + address + schema + option;
		// Reads and writes use the same URL, so each read sees the rows written just before it.
		String readableURL = writableURL;
		String database = "testdb";
		// Must be registered before any DAO setup, since every DAO here is built with the key
		// "testdb".
		DatabaseManager.putHandler(database, new ProxoolDatabaseHandler(alias, driver, writableURL, readableURL, user, password)); 
		
		
		// account dao
		AccountDao accountDao = new AccountSqlDao(database);
		accountDao.setup();
		
		// root should be available
		Account root = accountDao.get("root");
		Assert.assertTrue("root account available.", root != null);
		// valid compares against the encrypted form, so the candidate password is encrypted for
		// the root id before checking.
		String password1 = accountDao.encrypt(root.getId(), "root");
		Assert.assertTrue("Initial root password is root.", accountDao.valid(root.getId(), password1));
		// Quotes, angle brackets and percent signs check that such characters survive a change and
		// a later validation.
		String newRootPassword = "wh <<\"'ever2!@%$#%";
		accountDao.change(root.getId(), newRootPassword);
		Assert.assertTrue("Root password has changed.", accountDao.valid(root.getId(), accountDao.encrypt(root.getId(), newRootPassword)));
		// After changing to null, validation succeeds with null rather than an encrypted string.
		accountDao.change(root.getId(), null);
		Assert.assertTrue("Root password changed to null.", accountDao.valid(root.getId(), null));

		// test create
		String username1 = "testuser1";
		Account account = new Account();
		account.setUsername(username1);
		accountDao.create(account);
		Assert.assertTrue("Has non-zero ID.", account.getId() != 0);
		Assert.assertEquals("Username stays the same.", username1, account.getUsername());

		// check get with some case sensitivity issues
		Assert.assertNotNull("Using wrong upper/lowercase setting should still work.", accountDao.get("TestUSer1"));
		
		// test create failure
		Account accountF = new Account();
		// The upper-cased name counts as a duplicate, in line with the case-insensitive lookup
		// just above.
		accountF.setUsername(username1.toUpperCase());
		try {
			accountDao.create(accountF);
			Assert.fail("Duplicate account should not have been created.");
		} catch (Exception e) {
			// good!
		}
		
		// retrieve
		long id1 = accountDao.get(username1).getId();
		Account account1 = accountDao.get(id1);
		Assert.assertEquals("Did we get the same account.", account, account1);
		
		// create another account
		String username2 = "testuser2";
		Account account2 = new Account();
		account2.setUsername(username2);
		accountDao.create(account2);
		Assert.assertTrue("Has non-zero ID.", account2.getId() != 0);
		Assert.assertEquals("Username stays the same.", username2, account2.getUsername());
		Assert.assertFalse("Account 1 and 2 have different ID.", account1.getId() == account2.getId());
		// Three accounts: root plus testuser1 and testuser2.
		Assert.assertEquals("There are three accounts now (including root).", 3, accountDao.size());
		
		// list accounts (by names)
		StringList names = new StringList();
		names.add(username1);
		names.add(username2);
		AccountList accounts = accountDao.list(names);
		Assert.assertTrue("Two ids returned.", accounts.size() == 2);
		Assert.assertTrue("Account 1 ID containd.", accounts.contains(account1));
		Assert.assertTrue("Account 2 ID containd.", accounts.contains(account2));

		// list accounts (by ids)
		LongList ids = new LongList();
		for (int i=0; i<accounts.size(); i++) {
			ids.add(accounts.get(i).getId());
		}
		accounts = accountDao.list(ids);
		Assert.assertTrue("Two accounts returned.", accounts.size() == 2);
		Assert.assertTrue("Account 1 containd.", accounts.contains(account1));
		Assert.assertTrue("Account 2 containd.", accounts.contains(account2));

		// list account (page)
		accounts = accountDao.list(0, Integer.MAX_VALUE);
		Assert.assertTrue("Three account are returned.", accounts.size() == 3);
		Assert.assertTrue("Root containd.", accounts.contains(root));
		Assert.assertTrue("Account 1 containd.", accounts.contains(account1));
		Assert.assertTrue("Account 2 containd.", accounts.contains(account2));

		// update
		String newUsername1 = "newusername1";
		account1 = accountDao.get(id1);
		account1.setUsername(newUsername1);
		accountDao.update(account1);
		
		// retrieve user
		Assert.assertTrue("ID stayed the same.", id1 == account1.getId());
		account1 = accountDao.get(id1);
		Assert.assertEquals("Username updated.", newUsername1, account1.getUsername());
		
		// remove
		long id2 = account2.getId();
		// From here only account1, renamed to newusername1, remains besides root.
		accountDao.remove(account2);
		account2 = accountDao.get(id2);
		Assert.assertNull("Account has been deleted.", account2);
		
		// contacts
		ContactDao contactDao = new ContactSqlDao(database);
		contactDao.setup();
		
		Contact contact = contactDao.get(root.getId());
		Assert.assertNotNull("Contact for root available.", contact);
		
		// access
		AccessDao accessDao = new AccessSqlDao(database);
		accessDao.setup();
		
		DateTime now = new DateTime();
		Access access = new Access();
		access.setAccount(account1);
		access.setDateTime(now);
		// The access id is still zero, so the generated-id insert path runs; the four string
		// fields were never set, so NULL is stored for each.
		accessDao.create(access);
		AccessList accesses = accessDao.list(0, Integer.MAX_VALUE);
		// Exactly one entry, because this table was just created in the fresh in-memory database.
		Assert.assertEquals("There should be one entry.", 1, accesses.size());
		Access access1 = accesses.get(0);
		Assert.assertEquals("Account id matches.", account1.getId(), access1.getAccount().getId());
		// The timestamp must survive the round trip through the SQL timestamp column unchanged to
		// the millisecond.
		Assert.assertEquals("Timestamps should match.", now.getTimestamp(), access1.getDateTime().getTimestamp());
		Assert.assertEquals("Time objects should match.", now, access1.getDateTime());
		// The DateTime read back is a new object built from the row, equal to now but not the same
		// instance.
		Assert.assertNotSame("Should be different objects.", now, access1.getDateTime());
		
		// profile
		ProfileDao profileDao = new ProfileSqlDao(database);
		profileDao.setup();
		
		Profile profile = new Profile();
		profile.setPreferences(new BitGroup());
		profile.setCreation(new DateTime());
		profileDao.create(profile);
		ProfileList profiles = profileDao.list(0, Integer.MAX_VALUE);
		// Taking index 0 relies on this being the only profile created in this test.
		Profile profile1 = profiles.get(0);
		Assert.assertNull("Avatar is null.", profile1.getAvatar());
		Assert.assertNull("Picture is null.", profile1.getPicture());
		Assert.assertNotNull("Creation is not null.", profile1.getCreation());
		
		// setting
		SettingDao settingDao = new SettingSqlDao(database);
		settingDao.setup();		
		
		// security
		SecurityDao securityDao = new SecuritySqlDao(database);
		securityDao.setup();
		
		// is root?
		Assert.assertTrue("Root security is set to root.", securityDao.get(root.getId()).isRoot());
		
		// close db!
		DatabaseManager.close();
	}
	
}
