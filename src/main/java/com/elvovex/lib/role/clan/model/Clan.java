/*
 * Plain mutable holder for a clan's numeric id and name. The one-argument constructor sets only
 * the id and leaves the name null.
 */
package com.elvovex.lib.role.clan.model;

/**
 * A clan, known by its unique name.
 */
public class Clan {

	private long id;
	private String name;

	public Clan() {
	}

	public Clan(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
