package com.elvovex.lib.role.user.model;

import com.elvovex.lib.base.type.BitGroup;

/**
 * The security of an account (its id is the account's id): enabled, banned, root or meta
 * administrator, flags and the administrative permissions.
 */
public class Security {

	private long id;
	private boolean enabled;
	private boolean root;
	private boolean meta;
	private int flags;
	private boolean banned;
	/**
	 * May be null. In that case valid fails for every account that is not root.
	 */
	private BitGroup permissions;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public boolean isMeta() {
		return meta;
	}

	public void setMeta(boolean meta) {
		this.meta = meta;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean isBanned() {
		return banned;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}

	public BitGroup getPermissions() {
		return permissions;
	}

	public void setPermissions(BitGroup permissions) {
		this.permissions = permissions;
	}

	/**
	 * True if enabled and either root or holding every permission of the given restrictions.
	 */
	public boolean valid(BitGroup restrictions) {
		// Example: permissions 0b1011 and restrictions 0b0011 give 0b0011, which is valid;
		// restrictions 0b0100 give 0, which is not. An enabled root passes without the check, but
		// a disabled root always fails. restrictions must be non-null once permissions are
		// checked.
		return enabled && (root || ((permissions != null) && ((permissions.getBits() & restrictions.getBits()) == restrictions.getBits())));
	}

}
