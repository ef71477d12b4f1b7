/*
 * Makes every user operation slower by a fixed pause while leaving its outcome unchanged, so
 * callers can be tried against slow responses. Each method first calls delay() and then forwards
 * its arguments, unchanged, to the wrapped control. It returns that control's result and lets its
 * UserException or IOException pass through. The wrapped control, set once in the constructor, is
 * the only state. Calls made one after another add up their pauses, for example login, getAccount
 * and getProfile in a row spend 750 ms sleeping before any work of the wrapped control is counted.
 */
package com.elvovex.lib.role.user.control.impl;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.exec.script.model.Script;
import com.elvovex.lib.exec.script.model.ScriptList;
import com.elvovex.lib.role.user.control.UserControl;
import com.elvovex.lib.role.user.control.UserException;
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
 * Hands each call on to the given control after a short delay, as a slow network would.
 */
public class UserDelayControl implements UserControl {

	/** The delay before each call in milliseconds. */
	private static final long DELAY = 250;

	/**
	 * The control every call is forwarded to after the pause. The constructor does not check it
	 * for null, so a null here shows up only as a NullPointerException on the first call, after
	 * that call has already slept.
	 */
	private UserControl control;

	public UserDelayControl(UserControl control) {
		this.control = control;
	}

	/**
	 * Blocks the calling thread for DELAY, 250 ms. On interrupt it returns early instead of
	 * throwing, because the interface methods declare only UserException and IOException, so the
	 * forwarded call still runs.
	 */
	private static void delay() {
		try {
			// Thread.sleep throws at once if the interrupt flag is already set, so on a thread
			// whose interrupt was restored below every later call through this class runs with no
			// pause at all.
			Thread.sleep(DELAY);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException cleared. Without it
			// the interrupt would be lost to the caller and to any later blocking call on this
			// thread.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The pause comes before the credentials reach the wrapped control, so a failed login costs
	 * the same 250 ms as a successful one.
	 */
	@Override
	public Logon login(String username, String password, Reference reference) throws UserException, IOException {
		delay();
		return control.login(username, password, reference);
	}

	@Override
	public Logon reload(Logon logon, String username, String password) throws UserException, IOException {
		delay();
		return control.reload(logon, username, password);
	}

	@Override
	public void logout(Logon logon) throws UserException, IOException {
		delay();
		control.logout(logon);
	}

	@Override
	public void create(String username, String password, String email, String custom, Reference reference) throws UserException, IOException {
		delay();
		control.create(username, password, email, custom, reference);
	}

	@Override
	public void create(Logon logon, String username, Account master) throws UserException, IOException {
		delay();
		control.create(logon, username, master);
	}

	@Override
	public void rename(Logon logon, Account account) throws UserException, IOException {
		delay();
		control.rename(logon, account);
	}

	@Override
	public void disable(Logon logon, Account account) throws UserException, IOException {
		delay();
		control.disable(logon, account);
	}

	@Override
	public void update(Logon logon, Account account, String custom) throws UserException, IOException {
		delay();
		control.update(logon, account, custom);
	}

	@Override
	public void changePassword(Logon logon, Account account, String password) throws UserException, IOException {
		delay();
		control.changePassword(logon, account, password);
	}

	/**
	 * Takes no logon, so calls made without a session are slowed as well.
	 */
	@Override
	public void requestPassword(String email) throws UserException, IOException {
		delay();
		control.requestPassword(email);
	}

	@Override
	public void updateAccount(Logon logon, Account account) throws UserException, IOException {
		delay();
		control.updateAccount(logon, account);
	}

	@Override
	public Account getAccount(Logon logon, long id) throws IOException {
		delay();
		return control.getAccount(logon, id);
	}

	@Override
	public Account getAccount(Logon logon, String name) throws IOException {
		delay();
		return control.getAccount(logon, name);
	}

	/**
	 * Looking up many ids costs one pause for the whole list, not one per id, because the list is
	 * forwarded in a single call.
	 */
	@Override
	public AccountList getAccountList(Logon logon, LongList ids) throws IOException {
		delay();
		return control.getAccountList(logon, ids);
	}

	@Override
	public AccountList getAccountList(Logon logon, StringList names) throws IOException {
		delay();
		return control.getAccountList(logon, names);
	}

	/**
	 * The start and limit values reach the wrapped control untouched. A page and its total come
	 * from two calls, this one and getAccountSize, so they cost two pauses, 500 ms.
	 */
	@Override
	public AccountList getAccountList(Logon logon, long start, long limit) throws IOException {
		delay();
		return control.getAccountList(logon, start, limit);
	}

	@Override
	public long getAccountSize(Logon logon) throws IOException {
		delay();
		return control.getAccountSize(logon);
	}

	@Override
	public AccountList getAccountList(Logon logon, Account master, long start, long limit) throws IOException {
		delay();
		return control.getAccountList(logon, master, start, limit);
	}

	@Override
	public long getAccountSize(Logon logon, Account master) throws IOException {
		delay();
		return control.getAccountSize(logon, master);
	}

	@Override
	public Contact getContact(Logon logon, Account account) throws UserException, IOException {
		delay();
		return control.getContact(logon, account);
	}

	@Override
	public ContactList getContactList(Logon logon, AccountList accounts) throws UserException, IOException {
		delay();
		return control.getContactList(logon, accounts);
	}

	@Override
	public void updateContact(Logon logon, Contact contact) throws UserException, IOException {
		delay();
		control.updateContact(logon, contact);
	}

	@Override
	public Profile getProfile(Logon logon, Account account) throws IOException {
		delay();
		return control.getProfile(logon, account);
	}

	@Override
	public ProfileList getProfileList(Logon logon, AccountList accounts) throws IOException {
		delay();
		return control.getProfileList(logon, accounts);
	}

	@Override
	public void updateProfile(Logon logon, Profile profile) throws UserException, IOException {
		delay();
		control.updateProfile(logon, profile);
	}

	@Override
	public Setting getSetting(Logon logon, Account account) throws IOException {
		delay();
		return control.getSetting(logon, account);
	}

	@Override
	public SettingList getSettingList(Logon logon, AccountList accounts) throws IOException {
		delay();
		return control.getSettingList(logon, accounts);
	}

	@Override
	public void updateSetting(Logon logon, Setting setting) throws UserException, IOException {
		delay();
		control.updateSetting(logon, setting);
	}

	@Override
	public Script getScript(Logon logon, Account account) throws IOException {
		delay();
		return control.getScript(logon, account);
	}

	@Override
	public ScriptList getScriptList(Logon logon, AccountList accounts) throws IOException {
		delay();
		return control.getScriptList(logon, accounts);
	}

	@Override
	public void updateScript(Logon logon, Script script) throws UserException, IOException {
		delay();
		control.updateScript(logon, script);
	}

	@Override
	public Security getSecurity(Logon logon, Account account) throws IOException {
		delay();
		return control.getSecurity(logon, account);
	}

	@Override
	public SecurityList getSecurityList(Logon logon, AccountList accounts) throws IOException {
		delay();
		return control.getSecurityList(logon, accounts);
	}

	@Override
	public void updateSecurity(Logon logon, Security security) throws UserException, IOException {
		delay();
		control.updateSecurity(logon, security);
	}

	@Override
	public AccessList getAccessList(Logon logon, Account account, long start, long limit) throws UserException, IOException {
		delay();
		return control.getAccessList(logon, account, start, limit);
	}

	@Override
	public long getAccessSize(Logon logon, Account account) throws UserException, IOException {
		delay();
		return control.getAccessSize(logon, account);
	}

	@Override
	public AccessList getAccessList(Logon logon, long start, long limit) throws UserException, IOException {
		delay();
		return control.getAccessList(logon, start, limit);
	}

	@Override
	public long getAccessSize(Logon logon) throws UserException, IOException {
		delay();
		return control.getAccessSize(logon);
	}

	@Override
	public AccountList getAdminList(Logon logon, BitGroup permissions, long start, long limit) throws IOException {
		delay();
		return control.getAdminList(logon, permissions, start, limit);
	}

	@Override
	public long getAdminSize(Logon logon, BitGroup permissions) throws IOException {
		delay();
		return control.getAdminSize(logon, permissions);
	}

	@Override
	public void notifyUser(Logon logon, Account account, String title, String message) throws UserException, IOException {
		delay();
		control.notifyUser(logon, account, title, message);
	}

	/**
	 * One pause however many accounts the wrapped control ends up notifying, since the fan-out
	 * happens behind the single forwarded call.
	 */
	@Override
	public void notifyUsers(Logon logon, BitGroup notifications, String title, String message) throws UserException, IOException {
		delay();
		control.notifyUsers(logon, notifications, title, message);
	}

	@Override
	public void notifyAdmins(Logon logon, BitGroup permissions, String title, String message) throws UserException, IOException {
		delay();
		control.notifyAdmins(logon, permissions, title, message);
	}

	/**
	 * The begin and end bounds are forwarded as given; how they bound the count is left to the
	 * wrapped control.
	 */
	@Override
	public long getCreates(Logon logon, DateTime begin, DateTime end) throws IOException {
		delay();
		return control.getCreates(logon, begin, end);
	}

	@Override
	public long getLogins(Logon logon, DateTime begin, DateTime end) throws IOException {
		delay();
		return control.getLogins(logon, begin, end);
	}

	/**
	 * Unlike the other getAccessList overloads, this one returns an AccountList, the accounts
	 * found for a device uid.
	 */
	@Override
	public AccountList getAccessList(Logon logon, String uid, long start, long limit) throws UserException, IOException {
		delay();
		return control.getAccessList(logon, uid, start, limit);
	}

	@Override
	public long getAccessSize(Logon logon, String uid) throws UserException, IOException {
		delay();
		return control.getAccessSize(logon, uid);
	}

}
