package com.elvovex.lib.exec.trigger.store;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;

import java.io.IOException;

/**
 * Stores when something, known by its id, is next due.
 */
public interface TriggerDao {

	void setup() throws IOException;

	/** Sets when the id is due; null means never. */
	void set(long id, DateTime dateTime) throws IOException;

	/**
	 * After removal the id is never listed as due.
	 */
	void remove(long id) throws IOException;

	/** The ids due before the given time, the earliest first. */
	LongList list(DateTime dateTime, long start, long limit) throws IOException;
}
