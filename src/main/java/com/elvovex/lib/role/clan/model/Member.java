/*
 * Plain mutable record linking one account to one clan, with a free-text title and a Position
 * rank. Every field starts at its default (id 0, references null) until a setter fills it. Nothing
 * checks that the clan or account is present.
 */
package com.elvovex.lib.role.clan.model;

import com.elvovex.lib.role.user.model.Account;

/**
 * An account's membership in a clan; a null position has no rank.
 */
public class Member {

	private long id;
	private Clan clan;
	private Account account;
	private String title;
	private Position position;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Clan getClan() {
		return clan;
	}

	public void setClan(Clan clan) {
		this.clan = clan;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

}
