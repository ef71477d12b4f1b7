/*
 * Declares the setting store's operations: setup, create, update, remove, lookup by id, listing by
 * ids or by start and limit, and a count. A second listing and count take a BitGroup of
 * notifications as their filter.
 */
package com.elvovex.lib.role.user.store;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.role.user.model.Setting;
import com.elvovex.lib.role.user.model.SettingList;

import java.io.IOException;

/**
 * The data access to the setting store.
 */
public interface SettingDao {

	void setup() throws IOException;

	void create(Setting object) throws IOException;

	void update(Setting object) throws IOException;

	void remove(Setting object) throws IOException;

	Setting get(long id) throws IOException;

	SettingList list(LongList ids) throws IOException;

	SettingList list(long start, long limit) throws IOException;

	long size() throws IOException;

	SettingList list(BitGroup notifications, long start, long limit) throws IOException;

	long size(BitGroup notifications) throws IOException;

}
