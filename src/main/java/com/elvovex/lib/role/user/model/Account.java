package com.elvovex.lib.role.user.model;

/**
 * A user account: its id and its username. Two accounts are equal when their ids are.
 */
public class Account {

	private long id;
	private String username;

	public Account() {
		// Id 0 and no username. Any two accounts built this way are equal, since equality looks
		// only at the id.
		this(0, null);
	}

	public Account(long id, String username) {
		this.id = id;
		this.username = username;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** Returns the username. */
	public String getName() {
		return username;
	}

	@Override
	public boolean equals(Object object) {
		return (object instanceof Account) && (((Account)object).id == id);
	}

	@Override
	public int hashCode() {
		// Folds the 64 bit id into an int. For example, id 2^32+1 gives 1 ^ (2^32 | 1), whose low
		// 32 bits are 0.
		return (int)(id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		// Null when no username is set.
		return username;
	}

}
