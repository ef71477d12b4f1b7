/*
 * Storage contract for clan portraits: setup, create, update and remove, lookup of one by id or
 * many by an id list, and paging over all with start and limit against size.
 */
package com.elvovex.lib.role.clan.store;

import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.role.clan.model.Portrait;
import com.elvovex.lib.role.clan.model.PortraitList;

import java.io.IOException;

/**
 * Stores Portrait objects.
 */
public interface PortraitDao {

	void setup() throws IOException;

	void create(Portrait object) throws IOException;

	void update(Portrait object) throws IOException;

	void remove(Portrait object) throws IOException;

	Portrait get(long id) throws IOException;

	PortraitList list(LongList ids) throws IOException;

	PortraitList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
