/*
 * Persists Tourney records and reads them back by id or by name, or as a list by a set of ids, by
 * page, by filter or by a date; each of the last three list calls has a size partner. The password
 * text goes through valid and change, since Tourney itself carries only a flag.
 */
package com.elvovex.lib.play.mode.store;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyFilter;
import com.elvovex.lib.play.mode.model.tourney.TourneyList;

import java.io.IOException;

/**
 * Stores tourneys.
 */
public interface TourneyDao {

	void setup() throws IOException;

	void create(Tourney object) throws IOException;

	void update(Tourney object) throws IOException;

	boolean valid(long id, String password) throws IOException;

	void change(long id, String password) throws IOException;

	void remove(Tourney object) throws IOException;

	Tourney get(long id) throws IOException;

	Tourney get(String name) throws IOException;

	TourneyList list(LongList ids) throws IOException;

	TourneyList list(long start, long limit) throws IOException;

	long size() throws IOException;

	TourneyList list(TourneyFilter filter, long start, long limit) throws IOException;

	long size(TourneyFilter filter) throws IOException;

	TourneyList list(DateTime dateTime, long start, long limit) throws IOException;

	long size(DateTime dateTime) throws IOException;
}
