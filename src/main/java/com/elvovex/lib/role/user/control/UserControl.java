package com.elvovex.lib.role.user.control;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.exec.script.model.Script;
import com.elvovex.lib.exec.script.model.ScriptList;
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

import java.io.IOException;

/**
 * The user accounts: log on, create, and read and update an account's data.
 */
public interface UserControl {

	/** Login or re-login. */
	Logon login(String username, String password, Reference reference) throws UserException, IOException;

	/** Re-login: the given logon if it still stands, a new one if the session changed, null for another account. */
	Logon reload(Logon logon, String username, String password) throws UserException, IOException;

	/** Logout previously logged in user. */
	void logout(Logon logon) throws UserException, IOException;

	/** Creates a new user account. */
	void create(String username, String password, String email, String custom, Reference reference) throws UserException, IOException;

	/** Creates a new child account. */
	void create(Logon logon, String username, Account master) throws UserException, IOException;

	/** Renames the given account. */
	void rename(Logon logon, Account account) throws UserException, IOException;

	/** Disables the given account. */
	void disable(Logon logon, Account account) throws UserException, IOException;

	/** Updates the account with the given custom data. */
	void update(Logon logon, Account account, String custom) throws UserException, IOException;

	/** Updates/changes the password. */
	void changePassword(Logon logon, Account account, String password) throws UserException, IOException;

	/** Requests a new password for the given email. */
	void requestPassword(String email) throws UserException, IOException;

	/** Admin update. */
	void updateAccount(Logon logon, Account account) throws UserException, IOException;

	/** Returns account for the given actual account id. */
	Account getAccount(Logon logon, long id) throws IOException;

	/** Returns account with given username. */
	Account getAccount(Logon logon, String name) throws IOException;

	/** Returns accounts for the given actual ids. */
	AccountList getAccountList(Logon logon, LongList ids) throws IOException;

	/** Returns accounts with given usernames. */
	AccountList getAccountList(Logon logon, StringList names) throws IOException;

	/** Returns accounts. */
	AccountList getAccountList(Logon logon, long start, long limit) throws IOException;

	/** Returns the number of accounts. */
	long getAccountSize(Logon logon) throws IOException;

	/** Returns accounts with given master account. */
	AccountList getAccountList(Logon logon, Account master, long start, long limit) throws IOException;

	/** Returns the number of accounts with given master account. */
	long getAccountSize(Logon logon, Account master) throws IOException;

	/** Returns user contact information. */
	Contact getContact(Logon logon, Account account) throws UserException, IOException;

	/** Returns user contact information. */
	ContactList getContactList(Logon logon, AccountList accounts) throws UserException, IOException;

	/** Updates user contact information. */
	void updateContact(Logon logon, Contact contact) throws UserException, IOException;

	/** Returns user profile. */
	Profile getProfile(Logon logon, Account account) throws IOException;

	/** Returns user profile. */
	ProfileList getProfileList(Logon logon, AccountList accounts) throws IOException;

	/** Updates user profile. */
	void updateProfile(Logon logon, Profile profile) throws UserException, IOException;

	/** Returns user settings. */
	Setting getSetting(Logon logon, Account account) throws IOException;

	/** Returns user settings as a list. */
	SettingList getSettingList(Logon logon, AccountList accounts) throws IOException;

	/** Updates user settings. */
	void updateSetting(Logon logon, Setting setting) throws UserException, IOException;

	/** Returns user script. */
	Script getScript(Logon logon, Account account) throws IOException;

	/** Returns user scripts. */
	ScriptList getScriptList(Logon logon, AccountList accounts) throws IOException;

	/** Updates user script. */
	void updateScript(Logon logon, Script script) throws UserException, IOException;

	/** Returns user security. */
	Security getSecurity(Logon logon, Account account) throws IOException;

	/** Returns user securities. */
	SecurityList getSecurityList(Logon logon, AccountList accounts) throws IOException;

	/** Updates user security. */
	void updateSecurity(Logon logon, Security security) throws UserException, IOException;

	/** Returns the access list. */
	AccessList getAccessList(Logon logon, Account account, long start, long limit) throws UserException, IOException;

	/** Returns the count for the access list. */
	long getAccessSize(Logon logon, Account account) throws UserException, IOException;

	/** Returns the complete session access list. */
	AccessList getAccessList(Logon logon, long start, long limit) throws UserException, IOException;

	/** Returns the complete session access list count. */
	long getAccessSize(Logon logon) throws UserException, IOException;

	/** Returns list of admins with the given permissions. */
	AccountList getAdminList(Logon logon, BitGroup permissions, long start, long limit) throws IOException;

	/** Returns number of admins with the given permissions. */
	long getAdminSize(Logon logon, BitGroup permissions) throws IOException;

	/** Notify user. */
	void notifyUser(Logon logon, Account account, String title, String message) throws UserException, IOException;

	/** Notify users. */
	void notifyUsers(Logon logon, BitGroup notifications, String title, String message) throws UserException, IOException;

	/** Notify admins. */
	void notifyAdmins(Logon logon, BitGroup permissions, String title, String message) throws UserException, IOException;

	/** Returns the number of creates within the given date range. */
	long getCreates(Logon logon, DateTime begin, DateTime end) throws IOException;

	/** Returns the number of logins within the given date range. */
	long getLogins(Logon logon, DateTime begin, DateTime end) throws IOException;

	/** Returns list of unique accounts between start and limit with given uid. */
	AccountList getAccessList(Logon logon, String uid, long start, long limit) throws UserException, IOException;

	/** Returns number of unique accounts with given uid. */
	long getAccessSize(Logon logon, String uid) throws UserException, IOException;

}
