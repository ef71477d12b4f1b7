package com.elvovex.lib.role.user.control.impl;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.exec.script.model.Script;
import com.elvovex.lib.exec.script.model.ScriptList;
import com.elvovex.lib.role.user.control.UserControl;
import com.elvovex.lib.role.user.control.UserException;
import com.elvovex.lib.role.user.control.UserLogic;
import com.elvovex.lib.role.user.control.UserValidator;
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

public class UserLocalControl implements UserControl {

	private UserValidator validator;
	
	private BitGroup restrictions;
	private UserLogic logic;
	
	public UserLocalControl(BitGroup restrictions, UserLogic logic) {
		this.validator = logic;
		this.restrictions = restrictions;
		this.logic = logic;
	}
	
	/** Login or re-login. */
	@Override
	public Logon login(String username, String password, Reference reference) throws UserException, IOException {
		return logic.login(username, password, reference);
	}
	@Override
	public Logon reload(Logon logon, String username, String password) throws UserException, IOException {
		Logon newLogon = logic.reload(username, password);
		if (logon.getAccount().getId() == newLogon.getAccount().getId()) {
			if (logon.getAccount().getUsername().equals(newLogon.getAccount().getUsername()) && logon.getSession().equals(newLogon.getSession())) {
				// all the same
			} else {
				// username/session now different: re-log on
				logon = newLogon;
			}
		} else {
			// different id
			logon = null;
		}
		return logon;
	}

	/** Logout previously logged in user. */
	@Override
	public void logout(Logon logon) throws UserException, IOException {
		logic.logout(logon);
	}
	
	/** Creates a new user account. */
	@Override
	public void create(String username, String password, String email, String custom, Reference reference) throws UserException, IOException {
		if (username.length() < 5) {
			throw new UserException("error.UsernameMin5Chars[i18n]: Username has to be at least 5 characters long.");
		}
		if (password == null) {
			throw new UserException("error.PasswordNull[i18n]: The password cannot be null.");
		}
		logic.create(username, password, email, custom, reference);
	}
	
	/** Creates a new child account. */
	@Override
	public void create(Logon logon, String username, Account master) throws UserException, IOException {
		if (username.length() < 14) {
			throw new UserException("error.UsernameMin14Chars[i18n]: Username has to be at least 14 characters long.");
		}
		if (logic.valid(logon) && logon.getAccount().equals(master)) {
			// valid
		} else {
			throw new UserException("error.NoPermissionToCreateAccount[i18n]: No permission to create account.");
		}
		logic.create(username, master);
	}
	
	/** Renames the given account. */
	@Override
	public void rename(Logon logon, Account account) throws UserException, IOException {
		if (logic.valid(logon) && logon.getAccount().getId() == account.getId()) {
			// valid
		} else {
			throw new UserException("error.NoPermissionToRenameAccount[i18n]: No permission to rename account.");
		}
		
		logic.rename(account);
	}
	
	/** Disables the given account. */
	@Override
	public void disable(Logon logon, Account account) throws UserException, IOException {
		if (logic.valid(logon) && logon.getAccount().equals(account)) {
			// valid
		} else {
			throw new UserException("error.NoPermissionToDisableAccount[i18n]: No permission to disable account.");
		}
		
		logic.disable(account);
	}
	
	/** Updates the account with the given custom data. */
	@Override
	public void update(Logon logon, Account account, String custom) throws UserException, IOException {
		if (logic.valid(logon) && logon.getAccount().equals(account)) {
			// valid
		} else {
			throw new UserException("error.NoPermissionToUpdateAccount[i18n]: No permission to update account.");
		}
		
		logic.update(account, custom);
	}
	
	/** Updates/changes the password. */
	@Override
	public void changePassword(Logon logon, Account account, String password)throws UserException, IOException {
		if (logic.valid(logon) && logon.getAccount().equals(account)) {
			// valid
		} else {
			throw new UserException("error.NoPermissionToUpdatePassword[i18n]: No permission to update password.");
		}
		
		logic.changePassword(account, password);
	}
	
	/** Requests a new password for the given email. */
	@Override
	public void requestPassword(String email) throws UserException, IOException {
		logic.requestPassword(email);
	}
	
	/** Admin update. */
	@Override
	public void updateAccount(Logon logon, Account account) throws UserException, IOException {
		if (validator.valid(logon, restrictions)) {
			// fine
		} else {
			throw new UserException("error.NoPermissionToUpdateAccount[i18n]: No permission to update account.");
		}

		logic.updateAccount(account);
	}
	
	/** Returns account for the given actual account id. */
	@Override
	public Account getAccount(Logon logon, long id) throws IOException {
		return logic.getAccount(id);
	}
	
	/** Returns account with given username. */
	@Override
	public Account getAccount(Logon logon, String name) throws IOException {
		return logic.getAccount(name);
	}
	
	/** Returns accounts for the given actual ids. */
	@Override
	public AccountList getAccountList(Logon logon, LongList ids) throws IOException {
		return logic.getAccountList(ids);
	}
	
	/** Returns accounts with given usernames. */
	@Override
	public AccountList getAccountList(Logon logon, StringList names) throws IOException {
		return logic.getAccountList(names);	
	}
	
	/** Returns accounts. */
	@Override
	public AccountList getAccountList(Logon logon, long start, long limit) throws IOException {
		return logic.getAccountList(start, limit);
	}
	
	/** Returns the number of accounts. */
	@Override
	public long getAccountSize(Logon logon) throws IOException {
		return logic.getAccountSize();
	}
	
	/** Returns accounts with given master account. */
	@Override
	public AccountList getAccountList(Logon logon, Account master, long start, long limit) throws IOException {
		return logic.getAccountList(master, start, limit);
	}
	
	/** Returns the number of accounts with given master account. */
	@Override
	public long getAccountSize(Logon logon, Account master) throws IOException {
		return logic.getAccountSize(master);
	}
	
	/** Returns user contact information. */
	@Override
	public Contact getContact(Logon logon, Account account) throws UserException, IOException {
		if ((logic.valid(logon) && logon.getAccount().equals(account)) || validator.valid(logon, restrictions)) {
			// fine
		} else {
			throw new UserException("error.NoPermissionToAccessContact[i18n]: No permission to access contact information.");
		}
		return logic.getContact(account);
	}
	
	/** Returns user contact information. */
	@Override
	public ContactList getContactList(Logon logon, AccountList accounts) throws UserException, IOException {
		if (validator.valid(logon, restrictions)) {
			// fine
		} else {
			throw new UserException("error.NoPermissionToAccessContact[i18n]: No permission to access contact information.");
		}
		return logic.getContactList(accounts);
	}
	
	/** Updates user contact information. */
	@Override
	public void updateContact(Logon logon, Contact contact) throws UserException, IOException {
		if (logic.valid(logon) && logon.getAccount().getId() == contact.getId()) {
			// valid
		} else {
			throw new UserException("error.NoPermissionToUpdateContact[i18n]: No permission to update contact.");
		}
		logic.updateContact(contact);
	}
	
	/** Returns user profile. */
	@Override
	public Profile getProfile(Logon logon, Account account) throws IOException {
		return logic.getProfile(account);
	}
	
	/** Returns user profile. */
	@Override
	public ProfileList getProfileList(Logon logon, AccountList accounts) throws IOException {
		return logic.getProfileList(accounts);
	}
	
	/** Updates user profile. */
	@Override
	public void updateProfile(Logon logon, Profile profile) throws UserException, IOException {
		if (logic.valid(logon) && logon.getAccount().getId() == profile.getId()) {
			// valid
		} else {
			throw new UserException("error.NoPermissionToUpdateProfile[i18n]: No permission to update profile.");
		}
		logic.updateProfile(profile);
	}
	
	/** Returns user settings. */
	@Override
	public Setting getSetting(Logon logon, Account account) throws IOException {
		return logic.getSetting(account);
	}
	
	/** Returns user settings as a list. */
	@Override
	public SettingList getSettingList(Logon logon, AccountList accounts) throws IOException {
		return logic.getSettingList(accounts);
	}

	/** Updates user settings. */
	@Override
	public void updateSetting(Logon logon, Setting setting) throws UserException, IOException {
		if (logic.valid(logon) && logon.getAccount().getId() == setting.getId()) {
			// valid
		} else {
			throw new UserException("error.NoPermissionToUpdateSetting[i18n]: No permission to update settings.");
		}
		logic.updateSetting(setting);
	}

	/** Returns user script. */
	@Override
	public Script getScript(Logon logon, Account account) throws IOException {
		return logic.getScript(account);
	}
	
	/** Returns user scripts. */
	@Override
	public ScriptList getScriptList(Logon logon, AccountList accounts) throws IOException {
		return logic.getScriptList(accounts);
	}
	
	/** Updates user script. */
	@Override
	public void updateScript(Logon logon, Script script) throws UserException, IOException {
		if (logic.valid(logon) && logon.getAccount().getId() == script.getId()) {
			// valid
		} else {
			throw new UserException("error.NoPermissionToUpdateScript[i18n]: No permission to update script.");
		}
		logic.updateScript(script);
	}
	
	/** Returns user security. */
	@Override
	public Security getSecurity(Logon logon, Account account) throws IOException {
		return logic.getSecurity(account);
	}
	
	/** Returns user securities. */
	@Override
	public SecurityList getSecurityList(Logon logon, AccountList accounts) throws IOException {
		return logic.getSecurityList(accounts);
	}
	
	/** Updates user security. */
	@Override
	public void updateSecurity(Logon logon, Security security) throws UserException, IOException {
		Security logonSecurity = logic.getSecurity(logon.getAccount());
		if (validator.valid(logon)) {
			if (logonSecurity.isRoot()) {
				// root can do anything else
				logic.updateSecurity(security);				
			} else if (logonSecurity.isMeta()) {
				Security original = logic.getSecurity(logic.getAccount(security.getId()));
				if (original.isRoot() || security.isRoot() || original.isMeta() || security.isMeta()) {
					// cannot modify root or meta
					throw new UserException("error.NoPermissionToUpdateSecurity[i18n]: No permission to update security.");
				}
				if (logonSecurity.valid(restrictions) || original.isEnabled() == security.isEnabled()) {
					// meta can only change enabled if he has full restrictions
					if ((logonSecurity.getPermissions().getBits() | security.getPermissions().getBits()) == (logonSecurity.getPermissions().getBits() | original.getPermissions().getBits())) {
						// only modifies his own or unaffected permissions
						// allow to modify/update
						logic.updateSecurity(security);
					} else {
						throw new UserException("error.NoPermissionToUpdateSecurity[i18n]: No permission to update security.");	
					}
				} else {
					throw new UserException("error.NoPermissionToUpdateSecurity[i18n]: No permission to update security.");	
				}
			} else if (logonSecurity.valid(restrictions)) {
				// regular admin needs restrictions to update...
				Security original = logic.getSecurity(logic.getAccount(security.getId()));
				if (original.isRoot() || security.isRoot() || original.isMeta() || security.isMeta()) {
					// cannot modify root or meta
					throw new UserException("error.NoPermissionToUpdateSecurity[i18n]: No permission to update security.");
				}
				if (original.getPermissions().getBits() == security.getPermissions().getBits()) {
					// does *NOT* modify permissions so any admin can change enabled/disabled
					// allow to modify/update
					logic.updateSecurity(security);
				} else {
					throw new UserException("error.NoPermissionToUpdateSecurity[i18n]: No permission to update security.");	
				}				
			} else {
				throw new UserException("error.NoPermissionToUpdateSecurity[i18n]: No permission to update security.");
			}
		} else {
			throw new UserException("error.NoPermissionToUpdateSecurity[i18n]: No permission to update security.");
		}
	}
	
	/** Returns the access list. */
	@Override
	public AccessList getAccessList(Logon logon, Account account, long start, long limit) throws UserException, IOException {
		AccessList accessList = logic.getAccessList(account, start, limit);
		if (!validator.valid(logon, restrictions)) {
			// remove UID
			for (int i=0; i<accessList.size(); i++) {
				accessList.get(i).setUID(null);
			}
			return accessList;
		} else {
			return accessList;
		}
	}

	/** Returns the count for the access list. */
	@Override
	public long getAccessSize(Logon logon, Account account) throws UserException, IOException {
		return logic.getAccessSize(account);
	}
	
	/** Returns the complete session access list. */
	@Override
	public AccessList getAccessList(Logon logon, long start, long limit) throws UserException, IOException {
		AccessList accessList = logic.getAccessList(start, limit);
		if (!validator.valid(logon, restrictions)) {
			// remove UID
			for (int i=0; i<accessList.size(); i++) {
				accessList.get(i).setUID(null);
			}
			return accessList;
		} else {
			return accessList;
		}
	}

	/** Returns the complete session access list count. */
	@Override
	public long getAccessSize(Logon logon) throws UserException, IOException {
		return logic.getAccessSize();
	}

	/** Returns list of admins with the given permissions. */
	@Override
	public AccountList getAdminList(Logon logon, BitGroup permissions, long start, long limit) throws IOException {
		return logic.getAdminList(permissions, start, limit);
	}
	
	/** Returns number of admins with the given permissions. */
	@Override
	public long getAdminSize(Logon logon, BitGroup permissions) throws IOException {
		return logic.getAdminSize(permissions);
	}
	
	/** Notify user. */
	@Override
	public void notifyUser(Logon logon, Account account, String title, String message) throws UserException, IOException {
		if (logic.valid(logon, restrictions)) {
			// fine
		} else {
			throw new UserException("error.NoPermissionToNotifyUser[i18n]: No permission to notify user.");
		}
		logic.notifyUser(account, title, message);
	}
	
	/** Notify users. */
	@Override
	public void notifyUsers(Logon logon, BitGroup notifications, String title, String message) throws UserException, IOException {
		if (logic.valid(logon, restrictions)) {
			// fine
		} else {
			throw new UserException("error.NoPermissionToNotifyUsers[i18n]: No permission to notify users.");
		}
		logic.notifyUsers(notifications, title, message);
	}
	
	/** Notify admins. */
	@Override
	public void notifyAdmins(Logon logon, BitGroup permissions, String title, String message) throws UserException, IOException {
		if (logic.valid(logon, restrictions)) {
			// fine
		} else {
			throw new UserException("error.NoPermissionToNotifyAdmins[i18n]: No permission to notify admins.");
		}
		logic.notifyAdmins(permissions, title, message);
	}
	
	/** Returns the number of creates within the given date range. */
	@Override
	public long getCreates(Logon logon, DateTime begin, DateTime end) throws IOException {
		return logic.getCreates(begin, end);
	}

	/** Returns the number of logins within the given date range. */
	@Override
	public long getLogins(Logon logon, DateTime begin, DateTime end) throws IOException {
		return logic.getLogins(begin, end);
	}
	
	/** Returns list of unique accounts between start and limit with given uid. */
	@Override
	public AccountList getAccessList(Logon logon, String uid, long start, long limit) throws UserException, IOException {
		if (logic.valid(logon, restrictions)) {
			// fine
		} else {
			throw new UserException("error.NoPermission[i18n]: No permission.");
		}
		return logic.getAccessList(uid, start, limit);
	}
	
	/** Returns number of unique accounts with given uid. */
	@Override
	public long getAccessSize(Logon logon, String uid) throws UserException, IOException {
		if (logic.valid(logon, restrictions)) {
			// fine
		} else {
			throw new UserException("error.NoPermission[i18n]: No permission.");
		}
		return logic.getAccessSize(uid);
	}

}
