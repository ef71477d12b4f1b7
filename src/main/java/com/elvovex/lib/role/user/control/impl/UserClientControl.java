/*
 * Serves as the client proxy for the user control and as the server half of the same protocol.
 * Each interface method hands its name and arguments to call or fetch. call opens a channel,
 * writes the request, closes the output and reads the reply. On the server, respond decodes the
 * request, finds the interface method by name and argument classes through reflection, invokes it
 * and writes the reply. Both ends encode values with write and read over the shared TYPES table,
 * so the table order and each type's field order are the wire format.
 */
package com.elvovex.lib.role.user.control.impl;

import com.elvovex.lib.base.io.IOChannel;
import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.base.io.IOUtil;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.Gender;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.disp.avatar.model.Avatar;
import com.elvovex.lib.disp.picture.model.LocalPicture;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.disp.picture.model.RemotePicture;
import com.elvovex.lib.exec.script.model.Script;
import com.elvovex.lib.exec.script.model.ScriptList;
import com.elvovex.lib.role.user.control.UserControl;
import com.elvovex.lib.role.user.control.UserException;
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
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;
import java.util.List;

/**
 * The client side of the user control: each call goes to the server as one request over the
 * client. A request is the method name, the number of arguments and each argument written with
 * {@link #write(Output, Object)}; the reply is true followed by the result written the same way,
 * or false followed by the error message (a refusal, thrown as a UserException).
 * {@link #respond(UserControl, Input, Output)} answers a request on the server side.
 */
public class UserClientControl implements UserControl {

	/**
	 * The source of channels. Each request opens a new channel and releases it in call's finally
	 * block once the reply has been read or has failed.
	 */
	private IOClient client;

	public UserClientControl(IOClient client) {
		this.client = client;
	}

	@Override
	public Logon login(String username, String password, Reference reference) throws UserException, IOException {
		return (Logon)call("login", username, password, reference);
	}

	@Override
	public Logon reload(Logon logon, String username, String password) throws UserException, IOException {
		return (Logon)call("reload", logon, username, password);
	}

	@Override
	public void logout(Logon logon) throws UserException, IOException {
		call("logout", logon);
	}

	@Override
	public void create(String username, String password, String email, String custom, Reference reference) throws UserException, IOException {
		call("create", username, password, email, custom, reference);
	}

	@Override
	public void create(Logon logon, String username, Account master) throws UserException, IOException {
		// This overload takes three arguments and the other create takes five, so find tells them
		// apart by count alone.
		call("create", logon, username, master);
	}

	@Override
	public void rename(Logon logon, Account account) throws UserException, IOException {
		call("rename", logon, account);
	}

	@Override
	public void disable(Logon logon, Account account) throws UserException, IOException {
		call("disable", logon, account);
	}

	@Override
	public void update(Logon logon, Account account, String custom) throws UserException, IOException {
		call("update", logon, account, custom);
	}

	@Override
	public void changePassword(Logon logon, Account account, String password) throws UserException, IOException {
		call("changePassword", logon, account, password);
	}

	@Override
	public void requestPassword(String email) throws UserException, IOException {
		call("requestPassword", email);
	}

	@Override
	public void updateAccount(Logon logon, Account account) throws UserException, IOException {
		call("updateAccount", logon, account);
	}

	@Override
	public Account getAccount(Logon logon, long id) throws IOException {
		// The long id is boxed to Long and sent as tag byte 2. It has the same name and count as
		// the String overload, so on the server find picks between them by the argument's class.
		return (Account)fetch("getAccount", logon, id);
	}

	@Override
	public Account getAccount(Logon logon, String name) throws IOException {
		return (Account)fetch("getAccount", logon, name);
	}

	@Override
	public AccountList getAccountList(Logon logon, LongList ids) throws IOException {
		return (AccountList)fetch("getAccountList", logon, ids);
	}

	@Override
	public AccountList getAccountList(Logon logon, StringList names) throws IOException {
		return (AccountList)fetch("getAccountList", logon, names);
	}

	@Override
	public AccountList getAccountList(Logon logon, long start, long limit) throws IOException {
		return (AccountList)fetch("getAccountList", logon, start, limit);
	}

	@Override
	public long getAccountSize(Logon logon) throws IOException {
		return (Long)fetch("getAccountSize", logon);
	}

	@Override
	public AccountList getAccountList(Logon logon, Account master, long start, long limit) throws IOException {
		return (AccountList)fetch("getAccountList", logon, master, start, limit);
	}

	@Override
	public long getAccountSize(Logon logon, Account master) throws IOException {
		return (Long)fetch("getAccountSize", logon, master);
	}

	@Override
	public Contact getContact(Logon logon, Account account) throws UserException, IOException {
		// Uses call rather than fetch because this interface method may throw UserException, so a
		// refusal reaches the caller as that type.
		return (Contact)call("getContact", logon, account);
	}

	@Override
	public ContactList getContactList(Logon logon, AccountList accounts) throws UserException, IOException {
		return (ContactList)call("getContactList", logon, accounts);
	}

	@Override
	public void updateContact(Logon logon, Contact contact) throws UserException, IOException {
		call("updateContact", logon, contact);
	}

	@Override
	public Profile getProfile(Logon logon, Account account) throws IOException {
		// Uses fetch because getProfile declares only IOException; a refused request comes back as
		// an IOException carrying the server's message.
		return (Profile)fetch("getProfile", logon, account);
	}

	@Override
	public ProfileList getProfileList(Logon logon, AccountList accounts) throws IOException {
		return (ProfileList)fetch("getProfileList", logon, accounts);
	}

	@Override
	public void updateProfile(Logon logon, Profile profile) throws UserException, IOException {
		call("updateProfile", logon, profile);
	}

	@Override
	public Setting getSetting(Logon logon, Account account) throws IOException {
		return (Setting)fetch("getSetting", logon, account);
	}

	@Override
	public SettingList getSettingList(Logon logon, AccountList accounts) throws IOException {
		return (SettingList)fetch("getSettingList", logon, accounts);
	}

	@Override
	public void updateSetting(Logon logon, Setting setting) throws UserException, IOException {
		call("updateSetting", logon, setting);
	}

	@Override
	public Script getScript(Logon logon, Account account) throws IOException {
		return (Script)fetch("getScript", logon, account);
	}

	@Override
	public ScriptList getScriptList(Logon logon, AccountList accounts) throws IOException {
		return (ScriptList)fetch("getScriptList", logon, accounts);
	}

	@Override
	public void updateScript(Logon logon, Script script) throws UserException, IOException {
		call("updateScript", logon, script);
	}

	@Override
	public Security getSecurity(Logon logon, Account account) throws IOException {
		return (Security)fetch("getSecurity", logon, account);
	}

	@Override
	public SecurityList getSecurityList(Logon logon, AccountList accounts) throws IOException {
		return (SecurityList)fetch("getSecurityList", logon, accounts);
	}

	@Override
	public void updateSecurity(Logon logon, Security security) throws UserException, IOException {
		call("updateSecurity", logon, security);
	}

	@Override
	public AccessList getAccessList(Logon logon, Account account, long start, long limit) throws UserException, IOException {
		return (AccessList)call("getAccessList", logon, account, start, limit);
	}

	@Override
	public long getAccessSize(Logon logon, Account account) throws UserException, IOException {
		return (Long)call("getAccessSize", logon, account);
	}

	@Override
	public AccessList getAccessList(Logon logon, long start, long limit) throws UserException, IOException {
		return (AccessList)call("getAccessList", logon, start, limit);
	}

	@Override
	public long getAccessSize(Logon logon) throws UserException, IOException {
		return (Long)call("getAccessSize", logon);
	}

	@Override
	public AccountList getAdminList(Logon logon, BitGroup permissions, long start, long limit) throws IOException {
		return (AccountList)fetch("getAdminList", logon, permissions, start, limit);
	}

	@Override
	public long getAdminSize(Logon logon, BitGroup permissions) throws IOException {
		return (Long)fetch("getAdminSize", logon, permissions);
	}

	@Override
	public void notifyUser(Logon logon, Account account, String title, String message) throws UserException, IOException {
		call("notifyUser", logon, account, title, message);
	}

	@Override
	public void notifyUsers(Logon logon, BitGroup notifications, String title, String message) throws UserException, IOException {
		call("notifyUsers", logon, notifications, title, message);
	}

	@Override
	public void notifyAdmins(Logon logon, BitGroup permissions, String title, String message) throws UserException, IOException {
		call("notifyAdmins", logon, permissions, title, message);
	}

	@Override
	public long getCreates(Logon logon, DateTime begin, DateTime end) throws IOException {
		return (Long)fetch("getCreates", logon, begin, end);
	}

	@Override
	public long getLogins(Logon logon, DateTime begin, DateTime end) throws IOException {
		return (Long)fetch("getLogins", logon, begin, end);
	}

	@Override
	public AccountList getAccessList(Logon logon, String uid, long start, long limit) throws UserException, IOException {
		// Has the same name and argument count as the Account overload. find tells the two apart
		// by whether the second argument is a String or an Account.
		return (AccountList)call("getAccessList", logon, uid, start, limit);
	}

	@Override
	public long getAccessSize(Logon logon, String uid) throws UserException, IOException {
		return (Long)call("getAccessSize", logon, uid);
	}

	/** Sends one request and returns the result; a refusal is thrown as a UserException. */
	private Object call(String method, Object... arguments) throws UserException, IOException {
		// Declared outside the try so the finally can reach it. If open throws, it is still null
		// when handed to closeResource.
		IOChannel channel = null;
		try {
			channel = client.open();
			Output output = channel.getOutput();
			// The request header is the method name, then the argument count, which respond uses
			// to size its argument array.
			output.writeString(method);
			output.writeInt(arguments.length);
			for (Object argument : arguments) {
				// Each argument carries its own tag. For example, a long start arrives here boxed
				// as Long and goes out as byte 2 followed by eight bytes.
				write(output, argument);
			}
			// The output is closed before the input is read, so the whole request is finished
			// before waiting on the reply.
			output.close();

			Input input = channel.getInput();
			// The first reply value is the verdict. False means the next value is a plain string
			// message, not a tagged value.
			if (!input.readBool()) {
				throw new UserException(input.readString());
			}
			// On success one tagged value follows. For a void method it is tag 0, which read turns
			// back into null.
			return read(input);
		}
		finally {
			// Runs after success, refusal and I/O failure alike, so no path leaves the channel
			// open.
			IOUtil.closeResource(channel);
		}
	}

	/** As call, for the methods that are not refused: an error comes as an IOException. */
	private Object fetch(String method, Object... arguments) throws IOException {
		try {
			return call(method, arguments);
		} catch (UserException e) {
			// Only the message is carried over; the UserException is not attached as the cause.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * The server side of a request: reads it, calls the method of the given control and writes the
	 * reply.
	 */
	public static void respond(UserControl control, Input input, Output output) throws IOException {
		String name = input.readString();
		// The array length is the count the client sent. Each element is decoded by read from its
		// own tag, so arguments arrive boxed or null.
		Object[] arguments = new Object[input.readInt()];
		for (int i = 0; i < arguments.length; i++) {
			arguments[i] = read(input);
		}
		try {
			// If no method matches, find throws and no reply is written. Otherwise invoke unboxes
			// Long arguments into long parameters, and a void method yields null.
			Object result = find(name, arguments).invoke(control, arguments);
			output.writeBool(true);
			write(output, result);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Any exception thrown by the control arrives wrapped here, not only UserException. A
			// server-side IOException therefore also reaches the client as a refusal, with the
			// cause's message as text.
			output.writeBool(false);
			output.writeString(e.getCause().getMessage());
		} catch (IllegalAccessException e) {
			// A reflective access failure propagates as an IOException before any reply byte is
			// written.
			throw new IOException(e);
		}
	}

	/** The control method with the given name that takes the given arguments. */
	private static java.lang.reflect.Method find(String name, Object[] arguments) throws IOException {
		// Scans the public interface methods in the order getMethods returns them, which
		// reflection does not fix, and returns the first match.
		for (java.lang.reflect.Method method : UserControl.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			boolean match = method.getName().equals(name) && (types.length == arguments.length);
			for (int i = 0; match && (i < types.length); i++) {
				// Arguments always arrive boxed, and long.class.isInstance is false for every
				// object, so long parameters are checked against Long instead.
				Class<?> type = (types[i] == long.class) ? Long.class : types[i];
				// A null argument matches any parameter type. When the only difference between
				// overloads lies in that position, the first method listed is used.
				match = (arguments[i] == null) || type.isInstance(arguments[i]);
			}
			if (match) {
				return method;
			}
		}
		// Reached when no method has this name and count, or when some non-null argument fits no
		// parameter in its position.
		throw new IOException("No user method " + name + ".");
	}

	/** The types that requests and replies carry; a value is written as its index + 1 (0 for null) and its fields. */
	private static final Class<?>[] TYPES = {
		String.class, Long.class, Integer.class, Boolean.class, BitGroup.class, DateTime.class, Gender.class,
		Logon.class, Account.class, LongList.class, StringList.class, Avatar.class, RemotePicture.class, LocalPicture.class,
		Reference.class, Contact.class, Profile.class, Setting.class, Script.class, Security.class, Access.class,
		AccountList.class, ContactList.class, ProfileList.class, SettingList.class, ScriptList.class, SecurityList.class, AccessList.class
	};

	/**
	 * Encodes a value as a one-byte tag, then its body. The tag is the index of the value's exact
	 * class in TYPES plus one, and null is tag 0 with no body. Records are written field by field
	 * through writeAll, so each field carries its own tag and may be null.
	 */
	public static void write(Output output, Object value) throws IOException {
		int tag = 0;
		// Compares exact classes, not isInstance, so a subclass of a listed type finds no entry.
		// For null the loop never runs and tag stays 0.
		while ((value != null) && (tag < TYPES.length) && (TYPES[tag] != value.getClass())) {
			tag++;
		}
		// Reached only for a non-null value whose class is not listed. Nothing has been written
		// yet at this point.
		if (tag == TYPES.length) {
			throw new IOException("Cannot write " + value.getClass() + ".");
		}
		// For example, a String (index 0) goes out as byte 1, a LongList (index 9) as byte 10, and
		// an AccessList (index 27) as byte 28.
		output.writeByte((byte)(value == null ? 0 : tag + 1));
		if (value == null) {
			return;
		}
		switch (tag) {
			case 0: output.writeString((String)value); break;
			case 1: output.writeLong((Long)value); break;
			case 2: output.writeInt((Integer)value); break;
			case 3: output.writeBool((Boolean)value); break;
			case 4: output.writeBitGroup((BitGroup)value); break;
			case 5: output.writeDateTime((DateTime)value); break;
			// Gender goes out as its ordinal, so read depends on the enum's constants keeping the
			// same order.
			case 6: output.writeInt(((Gender)value).ordinal()); break;
			case 7: LogonIO.write(output, (Logon)value); break;
			case 8: AccountIO.write(output, (Account)value); break;
			case 9:
				LongList longs = (LongList)value;
				// A count, then the raw longs with no per-element tags, so elements cannot be
				// null.
				output.writeInt(longs.size());
				for (int i = 0; i < longs.size(); i++) {
					output.writeLong(longs.get(i));
				}
				break;
			case 10:
				StringList strings = (StringList)value;
				output.writeInt(strings.size());
				for (int i = 0; i < strings.size(); i++) {
					output.writeString(strings.get(i));
				}
				break;
			// Only the avatar's id is sent. read rebuilds an Avatar from that id alone, and any
			// other avatar state is lost on the wire.
			case 11: output.writeLong(((Avatar)value).getId()); break;
			// The two picture classes travel differently: a remote one as its path string, a local
			// one as its raw payload bytes.
			case 12: output.writeString(((RemotePicture)value).getPath()); break;
			case 13: output.writeBytes(((LocalPicture)value).getPayload()); break;
			case 14:
				Reference r = (Reference)value;
				// Fields go out in the fixed order ORIG, SRC, UID, OS. Only position identifies a
				// field, so read's case 14 must use the same order.
				writeAll(output, r.getORIG(), r.getSRC(), r.getUID(), r.getOS());
				break;
			case 15:
				Contact c = (Contact)value;
				// Eleven fields in this order. read's case 15 calls its setters in exactly this
				// sequence, and a change to one side alone would misread every later field.
				writeAll(output, c.getId(), c.getEmail(), c.getPhone(), c.getFirstName(), c.getLastName(), c.getAddress1(),
						c.getAddress2(), c.getPostal(), c.getCity(), c.getState(), c.getCountry());
				break;
			case 16:
				Profile p = (Profile)value;
				// Nested values such as the avatar, picture, gender and times are each written
				// with their own tags, so any of them may be null.
				writeAll(output, p.getId(), p.getAvatar(), p.getPicture(), p.getWebsite(), p.getStatement(), p.getLocation(),
						p.getContact(), p.getGender(), p.getBirthday(), p.getParameters(), p.getPreferences(), p.getCreation());
				break;
			case 17:
				Setting s = (Setting)value;
				writeAll(output, s.getId(), s.getParameters(), s.getPreferences(), s.getNotifications());
				break;
			case 18:
				Script x = (Script)value;
				writeAll(output, x.getId(), x.getLang(), x.getCode());
				break;
			case 19:
				Security y = (Security)value;
				// Seven values. Booleans and the integer flags are boxed and tagged like any other
				// value, and read's case 19 restores them in this order.
				writeAll(output, y.getId(), y.isEnabled(), y.isRoot(), y.isMeta(), y.getFlags(), y.isBanned(), y.getPermissions());
				break;
			case 20:
				Access a = (Access)value;
				// The account inside an access goes through the Account entry, so it is written in
				// full by AccountIO.
				writeAll(output, a.getId(), a.getAccount(), a.getDateTime(), a.getORIG(), a.getSRC(), a.getUID(), a.getOS());
				break;
			default:
				// Tags 21 to 27 are the list types: a count, then each element written with its
				// own tag. An element that is itself a list or record nests recursively.
				List<?> list = (List<?>)value;
				output.writeInt(list.size());
				for (Object element : list) {
					write(output, element);
				}
		}
	}

	/**
	 * Writes each value in turn with its own tag, so the order of the arguments is the order on
	 * the wire.
	 */
	private static void writeAll(Output output, Object... values) throws IOException {
		for (Object value : values) {
			write(output, value);
		}
	}

	/**
	 * Reverses write: it reads the tag byte, subtracts one and decodes the body that follows. The
	 * unchecked cast is for the list built reflectively in the default branch.
	 */
	@SuppressWarnings("unchecked")
	public static Object read(Input input) throws IOException {
		// Byte 0 becomes -1 (null). Byte 2 becomes 1 (a Long), and byte 28 becomes 27 (an
		// AccessList).
		int tag = input.readByte() - 1;
		switch (tag) {
			case -1: return null;
			case 0: return input.readString();
			case 1: return input.readLong();
			case 2: return input.readInt();
			case 3: return input.readBool();
			case 4: return input.readBitGroup();
			case 5: return input.readDateTime();
			// The ordinal maps back to its constant. An ordinal outside the enum's range throws
			// ArrayIndexOutOfBoundsException.
			case 6: return Gender.values()[input.readInt()];
			case 7: return LogonIO.read(input);
			case 8: return AccountIO.read(input);
			case 9:
				LongList longs = new LongList();
				// Counts down from the sent size, so a count of zero or less gives an empty list.
				for (int i = input.readInt(); i > 0; i--) {
					longs.add(input.readLong());
				}
				return longs;
			case 10:
				StringList strings = new StringList();
				for (int i = input.readInt(); i > 0; i--) {
					strings.add(input.readString());
				}
				return strings;
			case 11: return new Avatar(input.readLong());
			case 12:
				RemotePicture remote = new RemotePicture();
				remote.setPath(input.readString());
				return remote;
			case 13:
				LocalPicture local = new LocalPicture();
				local.setPayload(input.readBytes());
				return local;
			case 14:
				Reference r = new Reference();
				// Each field carries its own tag, so a null field comes back as null through case
				// -1.
				r.setORIG((String)read(input));
				r.setSRC((String)read(input));
				r.setUID((String)read(input));
				r.setOS((String)read(input));
				return r;
			case 15:
				Contact c = new Contact();
				// The order mirrors write's case 15. Reading out of step would cast a value of the
				// wrong type and throw ClassCastException.
				c.setId((Long)read(input));
				c.setEmail((String)read(input));
				c.setPhone((String)read(input));
				c.setFirstName((String)read(input));
				c.setLastName((String)read(input));
				c.setAddress1((String)read(input));
				c.setAddress2((String)read(input));
				c.setPostal((String)read(input));
				c.setCity((String)read(input));
				c.setState((String)read(input));
				c.setCountry((String)read(input));
				return c;
			case 16:
				Profile p = new Profile();
				p.setId((Long)read(input));
				p.setAvatar((Avatar)read(input));
				// The picture's own tag decides whether a RemotePicture or a LocalPicture comes
				// back, and either is stored through the Picture setter.
				p.setPicture((Picture)read(input));
				p.setWebsite((String)read(input));
				p.setStatement((String)read(input));
				p.setLocation((String)read(input));
				p.setContact((String)read(input));
				p.setGender((Gender)read(input));
				p.setBirthday((DateTime)read(input));
				p.setParameters((String)read(input));
				p.setPreferences((BitGroup)read(input));
				p.setCreation((DateTime)read(input));
				return p;
			case 17:
				Setting s = new Setting();
				s.setId((Long)read(input));
				s.setParameters((String)read(input));
				s.setPreferences((BitGroup)read(input));
				s.setNotifications((BitGroup)read(input));
				return s;
			case 18:
				Script x = new Script();
				x.setId((Long)read(input));
				x.setLang((String)read(input));
				x.setCode((String)read(input));
				return x;
			case 19:
				Security y = new Security();
				// Read in the order that write's case 19 uses: id, enabled, root, meta, flags,
				// banned, permissions.
				y.setId((Long)read(input));
				y.setEnabled((Boolean)read(input));
				y.setRoot((Boolean)read(input));
				y.setMeta((Boolean)read(input));
				y.setFlags((Integer)read(input));
				y.setBanned((Boolean)read(input));
				y.setPermissions((BitGroup)read(input));
				return y;
			case 20:
				Access a = new Access();
				a.setId((Long)read(input));
				a.setAccount((Account)read(input));
				a.setDateTime((DateTime)read(input));
				a.setORIG((String)read(input));
				a.setSRC((String)read(input));
				a.setUID((String)read(input));
				a.setOS((String)read(input));
				return a;
			default:
				try {
					// Builds the list type at TYPES[tag] through its no-argument constructor, so
					// every list class in the table needs one. Reflection failures are rethrown as
					// IOException.
					List<Object> list = (List<Object>)TYPES[tag].getDeclaredConstructor().newInstance();
					for (int i = input.readInt(); i > 0; i--) {
						// Elements are decoded recursively, each by its own tag, and added without
						// checking their type against the list's element type.
						list.add(read(input));
					}
					return list;
				} catch (ReflectiveOperationException e) {
					throw new IOException(e);
				}
		}
	}

}
