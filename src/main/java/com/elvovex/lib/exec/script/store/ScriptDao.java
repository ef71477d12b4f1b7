/*
 * Declares storage operations on Script beans, each reporting storage failures as IOException;
 * list selects either by a given list of ids or by a start offset and a limit count.
 */
package com.elvovex.lib.exec.script.store;

import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.exec.script.model.Script;
import com.elvovex.lib.exec.script.model.ScriptList;

import java.io.IOException;

/**
 * The data access to the script store.
 */
public interface ScriptDao {

	void setup() throws IOException;

	void create(Script object) throws IOException;

	void update(Script object) throws IOException;

	void remove(Script object) throws IOException;

	Script get(long id) throws IOException;

	ScriptList list(LongList ids) throws IOException;

	ScriptList list(long start, long limit) throws IOException;

	long size() throws IOException;

}
