/*
 * Storage contract for clans. Call setup first, then create, update and remove single clans, or
 * look one up by id or by name. Many can be fetched by ids or by names, or all can be paged
 * through with start and limit, counted by size.
 */
package com.elvovex.lib.role.clan.store;

import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.role.clan.model.Clan;
import com.elvovex.lib.role.clan.model.ClanList;

import java.io.IOException;

/**
 * Stores Clan objects.
 */
public interface ClanDao {

	void setup() throws IOException;

	void create(Clan object) throws IOException;

	void update(Clan object) throws IOException;

	void remove(Clan object) throws IOException;

	Clan get(long id) throws IOException;

	Clan get(String name) throws IOException;

	ClanList list(LongList ids) throws IOException;

	ClanList list(StringList names) throws IOException;

	ClanList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
