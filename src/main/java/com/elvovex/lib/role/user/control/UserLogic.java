/*
 * Runs accounts on the server: it creates them with their companion records, checks passwords,
 * keeps one session per account, and reads, updates and lists the stored records. setup creates
 * every companion record (contact, security, setting, profile, script) with the account's id, so
 * most lookups just pass account.getId() to the matching store. Log on goes through check, stores
 * a fresh UUID session in the in-memory map and writes an access record. valid compares a logon's
 * session against that map and rereads the security record, so disable and logout take effect on
 * the next check. The notification methods gather ids from settings or securities, load the
 * accounts and contacts, and hand each pair to the notifier.
 */
package com.elvovex.lib.role.user.control;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.exec.script.model.Script;
import com.elvovex.lib.exec.script.model.ScriptList;
import com.elvovex.lib.exec.script.store.ScriptDao;
import com.elvovex.lib.role.user.model.Access;
import com.elvovex.lib.role.user.model.AccessList;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Contact;
import com.elvovex.lib.role.user.model.ContactList;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.model.Profile;
import com.elvovex.lib.role.user.model.ProfileList;
import com.elvovex.lib.role.user.model.Reference;
import com.elvovex.lib.role.user.model.Security;
import com.elvovex.lib.role.user.model.SecurityList;
import com.elvovex.lib.role.user.model.Setting;
import com.elvovex.lib.role.user.model.SettingList;
import com.elvovex.lib.role.user.store.AccessDao;
import com.elvovex.lib.role.user.store.AccountDao;
import com.elvovex.lib.role.user.store.ContactDao;
import com.elvovex.lib.role.user.store.MasterDao;
import com.elvovex.lib.role.user.store.ProfileDao;
import com.elvovex.lib.role.user.store.SecurityDao;
import com.elvovex.lib.role.user.store.SettingDao;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server side user logic over the user stores. An account's contact, profile, setting,
 * script and security share the account's id. A log on opens a session that is kept here until
 * log off; a logon is valid while its session is the account's and the account is enabled.
 */
public class UserLogic implements UserValidator, UserAdapter {

	/**
	 * Used for both an unknown username and a wrong password, so the reply does not tell which of
	 * the two failed.
	 */
	private static final String WRONG_LOGIN = "error.WrongUsernameOrPassword[i18n]: Wrong username or password.";

	private AccountDao accountDao;
	private AccessDao accessDao;
	private ContactDao contactDao;
	private MasterDao masterDao;
	private ProfileDao profileDao;
	private SecurityDao securityDao;
	private SettingDao settingDao;
	private ScriptDao scriptDao;
	private UserNotifier notifier;

	/** The open session of each logged on account id. */
	private Map<Long, String> sessions = new ConcurrentHashMap<Long, String>();

	/**
	 * Each store is used as passed; TestUserControl builds this class over SQL stores on an H2
	 * database.
	 */
	public UserLogic(AccountDao accountDao, AccessDao accessDao, ContactDao contactDao, MasterDao masterDao, ProfileDao profileDao,
			SecurityDao securityDao, SettingDao settingDao, ScriptDao scriptDao, UserNotifier notifier) {
		this.accountDao = accountDao;
		this.accessDao = accessDao;
		this.contactDao = contactDao;
		this.masterDao = masterDao;
		this.profileDao = profileDao;
		this.securityDao = securityDao;
		this.settingDao = settingDao;
		this.scriptDao = scriptDao;
		this.notifier = notifier;
	}

	/** Returns the enabled account with the given username and password, else refuses. */
	private Account check(String username, String password) throws UserException, IOException {
		Account account = accountDao.get(username);
		// The password is encrypted with the account's id before it is compared. A null password
		// reaches valid as null, without encrypting. An unknown name and a failed comparison both
		// end in WRONG_LOGIN.
		if ((account == null) || !accountDao.valid(account.getId(), password == null ? null : accountDao.encrypt(account.getId(), password))) {
			throw new UserException(WRONG_LOGIN);
		}
		// Checked only after the password matched, so the disabled message is seen only with
		// correct credentials. A missing security record counts as disabled.
		Security security = securityDao.get(account.getId());
		if ((security == null) || !security.isEnabled() || security.isBanned()) {
			throw new UserException("error.AccountDisabled[i18n]: The account is disabled.");
		}
		return account;
	}

	/**
	 * Replaces any earlier session of the account, so a logon issued before this one stops passing
	 * valid. The access record is written after the session is stored.
	 */
	public Logon login(String username, String password, Reference reference) throws UserException, IOException {
		Account account = check(username, password);
		String session = UUID.randomUUID().toString();
		sessions.put(account.getId(), session);

		// log the access
		Access access = new Access();
		access.setAccount(account);
		access.setDateTime(new DateTime());
		// Without a reference, the access record keeps only the account and the time.
		if (reference != null) {
			access.setORIG(reference.getORIG());
			access.setSRC(reference.getSRC());
			access.setUID(reference.getUID());
			access.setOS(reference.getOS());
		}
		accessDao.create(access);
		return new Logon(account, session);
	}

	/** Logs on again: keeps the open session if there is one. */
	public Logon reload(String username, String password) throws UserException, IOException {
		Account account = check(username, password);
		// putIfAbsent keeps an existing session and stores a new one only when none is open. No
		// access record is written either way. Example: after login returns session S, reload
		// returns S again.
		sessions.putIfAbsent(account.getId(), UUID.randomUUID().toString());
		return new Logon(account, sessions.get(account.getId()));
	}

	public void logout(Logon logon) throws IOException {
		// A logon whose session was replaced or removed fails valid, so it cannot remove the newer
		// session of the same account.
		if (valid(logon)) {
			sessions.remove(logon.getAccount().getId());
		}
	}

	@Override
	public boolean valid(Logon logon) throws IOException {
		// A null logon, account or session is rejected before the map lookup. The session must
		// equal the stored one exactly.
		if ((logon == null) || (logon.getAccount() == null) || (logon.getSession() == null)
				|| !logon.getSession().equals(sessions.get(logon.getAccount().getId()))) {
			return false;
		}
		// The security record is read on every call, so a disable or ban counts at once, without
		// waiting for the session to be removed.
		Security security = securityDao.get(logon.getAccount().getId());
		return (security != null) && security.isEnabled() && !security.isBanned();
	}

	@Override
	public boolean valid(Logon logon, BitGroup restrictions) throws IOException {
		// Restrictions are checked only after valid passed, against the account's security record.
		return valid(logon) && securityDao.get(logon.getAccount().getId()).valid(restrictions);
	}

	/** Creates an account with its password and email. */
	public void create(String username, String password, String email, String custom, Reference reference) throws UserException, IOException {
		// Id 0 makes store create the account rather than update it. The password and companion
		// records come after store, so a refused name throws before either is written.
		Account account = new Account(0, username);
		store(account);
		accountDao.change(account.getId(), password);
		setup(account, email, custom);
	}

	/** Creates a child account (without password) of the given master account. */
	public void create(String username, Account master) throws UserException, IOException {
		// Works like the other create but sets no password. masterDao links the new account to
		// master, and getAccountList(master, …) and getAccountSize(master) read that link back.
		Account account = new Account(0, username);
		store(account);
		masterDao.setMaster(account, master);
		setup(account, null, null);
	}

	/** Creates or updates the account, refusing a taken username. */
	private void store(Account account) throws UserException, IOException {
		try {
			// An id above 0 means a stored account; 0 or below creates one.
			if (account.getId() > 0) {
				accountDao.update(account);
			} else {
				accountDao.create(account);
			}
		} catch (IOException e) {
			// The store reports a refused account as an IOException caused by an
			// IllegalArgumentException. That cause's message reaches the caller as a
			// UserException, and every other IOException passes through unchanged.
			if (e.getCause() instanceof IllegalArgumentException) {
				throw new UserException(e.getCause().getMessage());
			}
			throw e;
		}
	}

	/** Creates the contact, security, setting, profile and script of a new account. */
	private void setup(Account account, String email, String custom) throws IOException {
		// Each record takes the account's id as its own id, which the single getters and the list
		// methods below rely on.
		Contact contact = new Contact();
		contact.setId(account.getId());
		contact.setEmail(email);
		contactDao.create(contact);
		Security security = new Security();
		security.setId(account.getId());
		// New accounts start enabled with an empty permission set, so check and valid accept them
		// right away.
		security.setEnabled(true);
		security.setPermissions(new BitGroup());
		securityDao.create(security);
		Setting setting = new Setting();
		setting.setId(account.getId());
		setting.setParameters(custom);
		setting.setPreferences(new BitGroup());
		setting.setNotifications(new BitGroup());
		settingDao.create(setting);
		Profile profile = new Profile();
		profile.setId(account.getId());
		profile.setPreferences(new BitGroup());
		// getCreates counts accounts by this creation time.
		profile.setCreation(new DateTime());
		profileDao.create(profile);
		Script script = new Script();
		script.setId(account.getId());
		scriptDao.create(script);
	}

	/**
	 * Takes the same path as updateAccount, so a refused name surfaces as a UserException.
	 */
	public void rename(Account account) throws UserException, IOException {
		store(account);
	}

	public void disable(Account account) throws IOException {
		// Clearing the session as well as the enabled flag ends any open logon at once; valid
		// would also refuse it through the security check.
		Security security = securityDao.get(account.getId());
		security.setEnabled(false);
		securityDao.update(security);
		sessions.remove(account.getId());
	}

	/** Stores the custom data in the account's setting parameters. */
	public void update(Account account, String custom) throws IOException {
		// Replaces only the parameters and keeps the stored preferences and notifications.
		Setting setting = settingDao.get(account.getId());
		setting.setParameters(custom);
		settingDao.update(setting);
	}

	public void changePassword(Account account, String password) throws IOException {
		// Only the stored password changes; open sessions are left as they are.
		accountDao.change(account.getId(), password);
	}

	/** Sets a new random password for the account with the given email and mails it. */
	public void requestPassword(String email) throws UserException, IOException {
		// A null email gets the same refusal as an unknown one, without a lookup.
		Contact contact = (email != null) ? contactDao.get(email) : null;
		if (contact == null) {
			throw new UserException("error.EmailNotFound[i18n]: There is no account with this email.");
		}
		// Ten draws from a 30-character string. nextInt(30) returns 0 to 29, so each draw hits a
		// valid index, which gives 30^10 possible passwords.
		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			password.append("abcdefghkmnpqrstuvwxyz23456789".charAt(random.nextInt(30)));
		}
		// The contact's id is the account's id, as set by setup.
		Account account = accountDao.get(contact.getId());
		accountDao.change(account.getId(), password.toString());
		// The store is changed before the notifier runs, so if notifying fails the new password is
		// already in effect.
		notifier.notify(account, contact, "New Password", "Your new password is: " + password);
	}

	public void updateAccount(Account account) throws UserException, IOException {
		store(account);
	}

	@Override
	public Account getAccount(long id) throws IOException {
		return accountDao.get(id);
	}

	public Account getAccount(String name) throws IOException {
		return accountDao.get(name);
	}

	@Override
	public AccountList getAccountList(LongList ids) throws IOException {
		return accountDao.list(ids);
	}

	public AccountList getAccountList(StringList names) throws IOException {
		return accountDao.list(names);
	}

	public AccountList getAccountList(long start, long limit) throws IOException {
		return accountDao.list(start, limit);
	}

	public long getAccountSize() throws IOException {
		return accountDao.size();
	}

	public AccountList getAccountList(Account master, long start, long limit) throws IOException {
		// Paging applies to the master's child list; the resulting ids are then loaded as
		// accounts.
		return accountDao.list(masterDao.list(master, start, limit).getIds());
	}

	public long getAccountSize(Account master) throws IOException {
		// Counts the children of master, the same set that getAccountList(master, start, limit)
		// pages through.
		return masterDao.size(master);
	}

	public Contact getContact(Account account) throws IOException {
		return contactDao.get(account.getId());
	}

	@Override
	public ContactList getContactList(AccountList accounts) throws IOException {
		// Contacts are fetched by the accounts' ids, since each contact shares its account's id.
		return contactDao.list(accounts.getIds());
	}

	public void updateContact(Contact contact) throws IOException {
		contactDao.update(contact);
	}

	public Profile getProfile(Account account) throws IOException {
		return profileDao.get(account.getId());
	}

	public ProfileList getProfileList(AccountList accounts) throws IOException {
		return profileDao.list(accounts.getIds());
	}

	public void updateProfile(Profile profile) throws IOException {
		profileDao.update(profile);
	}

	public Setting getSetting(Account account) throws IOException {
		return settingDao.get(account.getId());
	}

	@Override
	public SettingList getSettingList(AccountList accounts) throws IOException {
		return settingDao.list(accounts.getIds());
	}

	public void updateSetting(Setting setting) throws IOException {
		settingDao.update(setting);
	}

	public Script getScript(Account account) throws IOException {
		return scriptDao.get(account.getId());
	}

	public ScriptList getScriptList(AccountList accounts) throws IOException {
		return scriptDao.list(accounts.getIds());
	}

	public void updateScript(Script script) throws IOException {
		scriptDao.update(script);
	}

	public Security getSecurity(Account account) throws IOException {
		return securityDao.get(account.getId());
	}

	public SecurityList getSecurityList(AccountList accounts) throws IOException {
		return securityDao.list(accounts.getIds());
	}

	public void updateSecurity(Security security) throws IOException {
		securityDao.update(security);
	}

	public AccessList getAccessList(Account account, long start, long limit) throws IOException {
		return accessDao.list(account, start, limit);
	}

	public long getAccessSize(Account account) throws IOException {
		return accessDao.size(account);
	}

	public AccessList getAccessList(long start, long limit) throws IOException {
		return accessDao.list(start, limit);
	}

	public long getAccessSize() throws IOException {
		return accessDao.size();
	}

	/** Returns the accounts that accessed with the given unique device id. */
	public AccountList getAccessList(String uid, long start, long limit) throws IOException {
		// start and limit page the access lookup, and the ids it yields are then loaded as
		// accounts.
		return accountDao.list(accessDao.list(uid, start, limit).getIds());
	}

	public long getAccessSize(String uid) throws IOException {
		return accessDao.size(uid);
	}

	/** Returns the accounts holding any of the given permissions. */
	public AccountList getAdminList(BitGroup permissions, long start, long limit) throws IOException {
		// Paging applies to the matching security records. Their ids double as account ids, so
		// they load the accounts directly.
		SecurityList securities = securityDao.list(permissions, start, limit);
		LongList ids = new LongList();
		for (int i = 0; i < securities.size(); i++) {
			ids.add(securities.get(i).getId());
		}
		return accountDao.list(ids);
	}

	public long getAdminSize(BitGroup permissions) throws IOException {
		return securityDao.size(permissions);
	}

	public void notifyUser(Account account, String title, String message) throws IOException {
		notifier.notify(account, getContact(account), title, message);
	}

	/** Notifies the accounts whose settings hold any of the given notifications. */
	public void notifyUsers(BitGroup notifications, String title, String message) throws IOException {
		// Integer.MAX_VALUE as the limit takes every matching setting in one page.
		SettingList settings = settingDao.list(notifications, 0, Integer.MAX_VALUE);
		LongList ids = new LongList();
		for (int i = 0; i < settings.size(); i++) {
			ids.add(settings.get(i).getId());
		}
		// Accounts and contacts are loaded as two lists for the same ids and then paired by id.
		AccountList accounts = accountDao.list(ids);
		ContactList contacts = contactDao.list(ids);
		for (int i = 0; i < contacts.size(); i++) {
			// Only contacts with a matching account are notified, and an id with no contact gets
			// nothing.
			Account account = accounts.getAccount(contacts.get(i).getId());
			if (account != null) {
				notifier.notify(account, contacts.get(i), title, message);
			}
		}
	}

	/** Notifies the accounts holding any of the given permissions. */
	public void notifyAdmins(BitGroup permissions, String title, String message) throws IOException {
		// Uses the admin list without a page limit; notifyUser reads each admin's contact
		// separately.
		AccountList admins = getAdminList(permissions, 0, Integer.MAX_VALUE);
		for (int i = 0; i < admins.size(); i++) {
			notifyUser(admins.get(i), title, message);
		}
	}

	/** Returns the number of accounts created within the given range (by profile creation). */
	public long getCreates(DateTime begin, DateTime end) throws IOException {
		return profileDao.size(begin, end);
	}

	public long getLogins(DateTime begin, DateTime end) throws IOException {
		// Counts access records in the range. Every successful login counts, including repeats by
		// one account, while reload adds none.
		return accessDao.size(begin, end);
	}

}
