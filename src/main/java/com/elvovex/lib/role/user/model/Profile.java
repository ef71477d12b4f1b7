/*
 * Mutable holder of an account's public profile: avatar and picture, free-text fields, gender,
 * birthday, a parameters string, a preferences BitGroup and a creation time. Every setter stores
 * the given object itself, not a copy, so a DateTime or BitGroup passed in is the one later
 * returned by the getter.
 */
package com.elvovex.lib.role.user.model;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.Gender;
import com.elvovex.lib.disp.avatar.model.Avatar;
import com.elvovex.lib.disp.picture.model.Picture;

/**
 * The public profile of an account; its id is the account's id.
 */
public class Profile {

	private long id;
	private Avatar avatar;
	private Picture picture;
	private String website;
	private String statement;
	private String location;
	/**
	 * A plain string, separate from the Contact class. Nothing here links the two.
	 */
	private String contact;
	private Gender gender;
	/**
	 * May be null when no birthday has been set; getBirthday then returns null.
	 */
	private DateTime birthday;
	/**
	 * Setting also has parameters and preferences fields. These are independent fields, and
	 * nothing in this class keeps the two in step.
	 */
	private String parameters;
	private BitGroup preferences;
	/**
	 * Stored like any other field. Nothing here sets it automatically when a profile is built.
	 */
	private DateTime creation;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Avatar getAvatar() {
		return avatar;
	}

	public void setAvatar(Avatar avatar) {
		this.avatar = avatar;
	}

	public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public DateTime getBirthday() {
		return birthday;
	}

	public void setBirthday(DateTime birthday) {
		this.birthday = birthday;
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

	public DateTime getCreation() {
		return creation;
	}

	public void setCreation(DateTime creation) {
		this.creation = creation;
	}
}
