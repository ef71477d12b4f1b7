/*
 * Storage contract for join petitions: setup, then single create, update and remove. Bulk clearing
 * works either by a DateTime cap or by account. Lookup is by id or by the clan and account pair.
 * Paged listing is per clan, per account or overall, each with a matching size.
 */
package com.elvovex.lib.role.clan.store;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.role.clan.model.Clan;
import com.elvovex.lib.role.clan.model.Petition;
import com.elvovex.lib.role.clan.model.PetitionList;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Stores Petition objects.
 */
public interface PetitionDao {

	void setup() throws IOException;

	void create(Petition object) throws IOException;

	void update(Petition object) throws IOException;

	void remove(Petition object) throws IOException;

	void clear(DateTime cap) throws IOException;

	void clear(Account account) throws IOException;

	Petition get(long id) throws IOException;

	/**
	 * Returns one petition for a clan and account pair, so the contract keeps at most one per
	 * pair.
	 */
	Petition get(Clan clan, Account account) throws IOException;

	PetitionList list(Clan clan, long start, long limit) throws IOException;

	long size(Clan clan) throws IOException;

	PetitionList list(Account account, long start, long limit) throws IOException;

	long size(Account account) throws IOException;

	PetitionList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
