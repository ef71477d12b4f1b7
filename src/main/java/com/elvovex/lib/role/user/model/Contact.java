/*
 * Mutable holder of an account's contact details: phone, email, names and a postal address split
 * into two lines plus postal code, city, state and country. Setters store values as given with no
 * validation, so any string may stay null until it is set.
 */
package com.elvovex.lib.role.user.model;

/**
 * The contact information of an account; its id is the account's id.
 */
public class Contact {

	/**
	 * Defaults to 0 until setId is called. Each field starts unset, null for the strings and 0 for
	 * the id, so reading a freshly built Contact yields those defaults.
	 */
	private long id;
	private String email;
	private String phone;
	private String firstName;
	private String lastName;
	/**
	 * The street address is kept as two separate lines. Nothing here joins them or requires the
	 * first to be set before the second.
	 */
	private String address1;
	private String address2;
	private String postal;
	private String city;
	private String state;
	private String country;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getPostal() {
		return postal;
	}

	public void setPostal(String postal) {
		this.postal = postal;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
