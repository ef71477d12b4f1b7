/*
 * Mutable holder of an account's settings: its id, a free-form parameters string, and preferences
 * and notifications as BitGroup values. The BitGroup values are stored as given, with no checks.
 */
package com.elvovex.lib.role.user.model;

import com.elvovex.lib.base.type.BitGroup;

/**
 * The settings of an account; its id is the account's id.
 */
public class Setting {

	private long id;
	private String parameters;
	private BitGroup preferences;
	/**
	 * Null until set. A separate BitGroup from preferences, so changing one leaves the other
	 * untouched.
	 */
	private BitGroup notifications;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public BitGroup getPreferences() {
		return preferences;
	}

	public void setPreferences(BitGroup preferences) {
		this.preferences = preferences;
	}

	public BitGroup getNotifications() {
		return notifications;
	}

	public void setNotifications(BitGroup notifications) {
		this.notifications = notifications;
	}
}
