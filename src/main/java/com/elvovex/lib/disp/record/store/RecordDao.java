/*
 * Declares storage operations on Record beans, each reporting storage failures as IOException;
 * list selects either by a given list of ids or by a start offset and a limit count.
 */
package com.elvovex.lib.disp.record.store;

import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.disp.record.model.Record;
import com.elvovex.lib.disp.record.model.RecordList;

import java.io.IOException;

/**
 * Stores Record objects.
 */
public interface RecordDao {

	void setup() throws IOException;

	void create(Record object) throws IOException;

	void update(Record object) throws IOException;

	void remove(Record object) throws IOException;

	Record get(long id) throws IOException;

	RecordList list(LongList ids) throws IOException;

	RecordList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
