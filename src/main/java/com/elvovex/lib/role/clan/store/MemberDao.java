/*
 * Storage contract for clan memberships: setup, then single create, update and remove, and lookup
 * by id or by account. Paged listing comes in three scopes: one clan, one clan at one Position, or
 * all. Each scope has a size with the same filter, so a caller can page with start and limit up to
 * that count.
 */
package com.elvovex.lib.role.clan.store;

import com.elvovex.lib.role.clan.model.Clan;
import com.elvovex.lib.role.clan.model.Member;
import com.elvovex.lib.role.clan.model.MemberList;
import com.elvovex.lib.role.clan.model.Position;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * Stores Member objects.
 */
public interface MemberDao {

	void setup() throws IOException;

	void create(Member object) throws IOException;

	void update(Member object) throws IOException;

	void remove(Member object) throws IOException;

	Member get(long id) throws IOException;

	/**
	 * Returns a single Member for an account, so the contract allows one membership per account.
	 */
	Member get(Account account) throws IOException;

	MemberList list(AccountList accounts) throws IOException;

	MemberList list(Clan clan, long start, long limit) throws IOException;

	long size(Clan clan) throws IOException;

	MemberList list(Clan clan, Position position, long start, long limit) throws IOException;

	long size(Clan clan, Position position) throws IOException;

	MemberList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
