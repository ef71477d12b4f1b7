/*
 * Tests the whole user path. A UserClientControl encodes each call, and an in-memory channel hands
 * the bytes to UserClientControl.respond over a UserLocalControl. That control calls UserLogic on
 * SQL stores in an H2 database, and mails go to a local SMTP receiver. setUp builds all this once
 * for the class, so the tests share one database and one session map. Each test uses its own
 * usernames, so the tests do not clash in any order.
 */
package com.elvovex.lib.role.user.control;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.db.proxool.ProxoolDatabaseHandler;
import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.io.impl.ByteArrayInput;
import com.elvovex.lib.base.io.impl.ByteArrayOutput;
import com.elvovex.lib.base.mail.Sender;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.exec.script.model.Script;
import com.elvovex.lib.exec.script.store.sql.ScriptSqlDao;
import com.elvovex.lib.role.user.control.impl.UserClientControl;
import com.elvovex.lib.role.user.control.impl.UserLocalControl;
import com.elvovex.lib.role.user.control.impl.UserLocalNotifier;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Contact;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.model.Profile;
import com.elvovex.lib.role.user.model.Reference;
import com.elvovex.lib.role.user.model.Security;
import com.elvovex.lib.role.user.model.Setting;
import com.elvovex.lib.role.user.store.sql.AccessSqlDao;
import com.elvovex.lib.role.user.store.sql.AccountSqlDao;
import com.elvovex.lib.role.user.store.sql.ContactSqlDao;
import com.elvovex.lib.role.user.store.sql.MasterSqlDao;
import com.elvovex.lib.role.user.store.sql.ProfileSqlDao;
import com.elvovex.lib.role.user.store.sql.SecuritySqlDao;
import com.elvovex.lib.role.user.store.sql.SettingSqlDao;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import smtp.SmtpReceiver;

/**
 * The user control as a client reaches it: UserClientControl's requests answered by
 * UserLocalControl over UserLogic and the user stores on H2, mails going to the SMTP stand-in.
 */
public class TestUserControl {

	private static SmtpReceiver smtp;
	private static UserControl control;

	@BeforeClass
	public static void setUp() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database for the whole run, even between
		// connections.
		String url = "jdbc:h2:mem:usercontrol;DB_CLOSE_DELAY=-1";
		DatabaseManager.putHandler("usercontrol", new ProxoolDatabaseHandler("usercontrol", "org.h2.Driver", url, url, "sa", ""));
		AccountSqlDao accountDao = new AccountSqlDao("usercontrol");
		AccessSqlDao accessDao = new AccessSqlDao("usercontrol");
		ContactSqlDao contactDao = new ContactSqlDao("usercontrol");
		MasterSqlDao masterDao = new MasterSqlDao("usercontrol");
		ProfileSqlDao profileDao = new ProfileSqlDao("usercontrol");
		SecuritySqlDao securityDao = new SecuritySqlDao("usercontrol");
		SettingSqlDao settingDao = new SettingSqlDao("usercontrol");
		ScriptSqlDao scriptDao = new ScriptSqlDao("usercontrol");
		// Every store is set up before UserLogic uses it.
		accountDao.setup();
		accessDao.setup();
		contactDao.setup();
		masterDao.setup();
		profileDao.setup();
		securityDao.setup();
		settingDao.setup();
		scriptDao.setup();

		// The receiver is created with 0, and the sender uses whatever port the receiver reports.
		smtp = new SmtpReceiver(0);
		Sender sender = new Sender("127.0.0.1", smtp.getPort(), "noreply@game.example", "Game", null, null);
		// ${title}, ${user} and ${message} are filled in for each mail. testRequestPassword checks
		// the subject "[Game] New Password" and the greeting "Hello player5,".
		UserNotifier notifier = new UserLocalNotifier("[Game] ${title}", "Hello ${user},\n${message}", sender);
		UserLogic logic = new UserLogic(accountDao, accessDao, contactDao, masterDao, profileDao, securityDao, settingDao, scriptDao, notifier);
		// The test later grants bit 0x01 to player3, after which player3 may read another
		// account's contact.
		final UserControl local = new UserLocalControl(new BitGroup(0x01), logic);

		// the client's requests are answered in memory by the local control
		control = new UserClientControl(() -> new IOChannel() {
			// Each call opens a fresh channel with its own request buffer.
			private ByteArrayOutput request = new ByteArrayOutput();

			@Override
			public Output getOutput() {
				return request;
			}

			@Override
			public Input getInput() throws IOException {
				ByteArrayOutput reply = new ByteArrayOutput();
				// When the client asks for the reply, the local control answers all bytes written
				// so far, synchronously.
				UserClientControl.respond(local, new ByteArrayInput(request.toByteArray()), reply);
				return new ByteArrayInput(reply.toByteArray());
			}

			@Override
			public void close() {
			}
		});
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Runs once, after all tests of the class.
		smtp.close();
		DatabaseManager.close();
	}

	/**
	 * Only the device id is set; the other reference fields stay unset.
	 */
	private static Reference reference(String uid) {
		Reference reference = new Reference();
		reference.setUID(uid);
		return reference;
	}

	/** Create, log in, reload, change the password and read and update the account's data. */
	@Test
	public void testAccount() throws Exception {
		control.create("player1", "secret", "p1@mail.example", "custom1", reference("device1"));
		// Writes the first of the two access records counted later.
		Logon logon = control.login("player1", "secret", reference("device1"));
		Account account = logon.getAccount();
		Assert.assertEquals("player1", account.getUsername());
		// reload must return the same session, because this login just opened one.
		Assert.assertEquals("Reload keeps the open session.", logon.getSession(), control.reload(logon, "player1", "secret").getSession());

		control.changePassword(logon, account, "secret2");
		try {
			// The old password is refused, and this failed login writes no access record.
			control.login("player1", "secret", null);
			Assert.fail("Old password refused.");
		} catch (UserException e) {
			// good
		}
		// The new login replaces the session, so the earlier logon would no longer pass; the
		// reassignment keeps later calls valid. This login writes the second access record.
		logon = control.login("player1", "secret2", reference("device1"));

		Contact contact = control.getContact(logon, account);
		Assert.assertEquals("p1@mail.example", contact.getEmail());
		contact.setCity("Lima");
		control.updateContact(logon, contact);
		Assert.assertEquals("Lima", control.getContact(logon, account).getCity());

		Profile profile = control.getProfile(logon, account);
		Assert.assertNotNull(profile.getCreation());
		profile.setWebsite("http://p1.example");
		control.updateProfile(logon, profile);
		Assert.assertEquals("http://p1.example", control.getProfile(logon, account).getWebsite());

		Setting setting = control.getSetting(logon, account);
		// custom1 is the value passed to create, stored as the setting's parameters.
		Assert.assertEquals("custom1", setting.getParameters());
		control.update(logon, account, "custom2");
		Assert.assertEquals("custom2", control.getSetting(logon, account).getParameters());

		Script script = control.getScript(logon, account);
		script.setLang("js");
		script.setCode("move();");
		control.updateScript(logon, script);
		Assert.assertEquals("move();", control.getScript(logon, account).getCode());

		// Creates a child of player1 without a password; it is the only child, hence size 1.
		control.create(logon, "player1-child-one", account);
		Assert.assertEquals("player1-child-one", control.getAccountList(logon, account, 0, 10).get(0).getUsername());
		Assert.assertEquals(1, control.getAccountSize(logon, account));

		Security security = control.getSecurity(logon, account);
		Assert.assertTrue(security.isEnabled() && !security.isRoot());

		// two log ons recorded; the device id is only shown to admins
		Assert.assertEquals(2, control.getAccessSize(logon, account));
		// The two accesses are the login at the start and the one after the password change; the
		// failed login and reload add none. player1 sees the UID as null, while root sees device1.
		Assert.assertNull(control.getAccessList(logon, account, 0, 10).get(0).getUID());
		// The test never creates root; it relies on a root account with password root being
		// present after setup.
		Logon root = control.login("root", "root", null);
		Assert.assertEquals("device1", control.getAccessList(root, account, 0, 10).get(0).getUID());
		// The lookup by device id returns player1, the only account that logged on with device1.
		Assert.assertEquals(account, control.getAccessList(root, "device1", 0, 10).get(0));
	}

	/** Refusals: short or taken names, wrong passwords, other accounts' data, missing rights, disabled accounts. */
	@Test
	public void testRefusals() throws Exception {
		control.create("player2", "secret", "p2@mail.example", null, null);
		control.create("player3", "secret", "p3@mail.example", null, null);
		// Each pair is expected to be refused: a three-letter name, a null password, and PLAYER2,
		// which differs from the existing player2 only in case.
		String[][] creates = {{"pl4", "secret"}, {"player4", null}, {"PLAYER2", "secret"}};
		for (String[] create : creates) {
			try {
				control.create(create[0], create[1], null, null, null);
				Assert.fail("Create refused: " + create[0]);
			} catch (UserException e) {
				// good
			}
		}
		try {
			control.login("player2", "wrong", null);
			Assert.fail("Wrong password refused.");
		} catch (UserException e) {
			// good
		}

		// Two logons of different accounts, used below to check access across accounts.
		Logon logon2 = control.login("player2", "secret", null);
		Logon logon3 = control.login("player3", "secret", null);
		Contact contact3 = control.getContact(logon3, logon3.getAccount());
		Security security3 = control.getSecurity(logon3, logon3.getAccount());
		// Changes only the local copy; nothing is stored until an updateSecurity call succeeds.
		security3.setPermissions(new BitGroup(0x01));
		try {
			control.updateContact(logon2, contact3);
			Assert.fail("Other account's contact refused.");
		} catch (UserException e) {
			// good
		}
		try {
			control.getContact(logon2, logon3.getAccount());
			Assert.fail("Other account's contact refused.");
		} catch (UserException e) {
			// good
		}
		try {
			// player3 may not raise its own permissions.
			control.updateSecurity(logon3, security3);
			Assert.fail("Own permissions refused without rights.");
		} catch (UserException e) {
			// good
		}

		// root grants the rights; then player3 may read others' contacts
		Logon root = control.login("root", "root", null);
		// Root stores the same object that player3 was refused.
		control.updateSecurity(root, security3);
		Assert.assertEquals("p2@mail.example", control.getContact(logon3, logon2.getAccount()).getEmail());
		control.notifyAdmins(root, new BitGroup(0x01), "Alert", "Look at the game.");
		// Checks the most recent mail: player3 now holds bit 0x01, so its address is expected
		// there.
		Assert.assertTrue(smtp.getMails().get(smtp.getMails().size() - 1).contains("p3@mail.example"));

		// disabled: the logon is no longer valid and log on is refused
		control.disable(logon2, logon2.getAccount());
		try {
			// After disable, player2's logon fails, and root reads the contact on its behalf.
			control.updateContact(logon2, control.getContact(root, logon2.getAccount()));
			Assert.fail("Disabled account refused.");
		} catch (UserException e) {
			// good
		}
		try {
			// Login with the right password is refused too, because the security record is
			// disabled.
			control.login("player2", "secret", null);
			Assert.fail("Disabled account refused.");
		} catch (UserException e) {
			// good
		}

		// logged out: the logon is no longer valid
		control.logout(logon3);
		try {
			// After logout the session is gone, so logon3 no longer passes.
			control.updateContact(logon3, contact3);
			Assert.fail("Logged out refused.");
		} catch (UserException e) {
			// good
		}
	}

	/** A requested password is mailed to the account's address and logs on. */
	@Test
	public void testRequestPassword() throws Exception {
		control.create("player5", "secret", "p5@mail.example", null, null);
		// Replaces player5's password with a random one and mails it.
		control.requestPassword("p5@mail.example");
		String mail = smtp.getMails().get(smtp.getMails().size() - 1);
		Assert.assertTrue(mail.contains("p5@mail.example") && mail.contains("[Game] New Password") && mail.contains("Hello player5,"));
		// The generated password holds only letters and digits, so \w+ captures all of it.
		Matcher matcher = Pattern.compile("Your new password is: (\\w+)").matcher(mail);
		Assert.assertTrue(matcher.find());
		// Logging on with the captured text shows that the stored and mailed passwords match.
		Assert.assertNotNull(control.login("player5", matcher.group(1), null));
		try {
			// No contact has this email, so a UserException is expected.
			control.requestPassword("nobody@mail.example");
			Assert.fail("Unknown email refused.");
		} catch (UserException e) {
			// good
		}
	}

}
