/*
 * Persists the players of tourneys, reachable by id or by the pair of tourney and account. Lists
 * run both ways, a tourney's players or an account's entries, each plain or filtered by status,
 * and each with a size partner. count takes one tourney, while counts takes a whole TourneyList
 * and returns a LongList from one call.
 */
package com.elvovex.lib.play.mode.store;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyList;
import com.elvovex.lib.play.mode.model.tourney.TourneyPlayer;
import com.elvovex.lib.play.mode.model.tourney.TourneyPlayerList;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Stores the players of tourneys.
 */
public interface TourneyPlayerDao {

	void setup() throws IOException;

	void create(TourneyPlayer object) throws IOException;

	void update(TourneyPlayer object) throws IOException;

	void remove(TourneyPlayer object) throws IOException;

	TourneyPlayer get(long id) throws IOException;

	TourneyPlayer get(Tourney tourney, Account account) throws IOException;

	/**
	 * Overloaded with the option update below; the call is chosen by the static type of the last
	 * argument, so a status passed through an Object variable lands in the option update.
	 */
	void update(Tourney tourney, Account account, BitGroup status) throws IOException;

	void update(Tourney tourney, Account account, Object option) throws IOException;

	void clear(Tourney tourney) throws IOException;

	TourneyPlayerList list(Tourney tourney, long start, long limit) throws IOException;

	long size(Tourney tourney) throws IOException;

	TourneyPlayerList list(Tourney tourney, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException;

	long size(Tourney tourney, BitGroup statusSet, BitGroup statusMask) throws IOException;

	TourneyPlayerList list(Account account, long start, long limit) throws IOException;

	long size(Account account) throws IOException;

	TourneyPlayerList list(Account account, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException;

	long size(Account account, BitGroup statusSet, BitGroup statusMask) throws IOException;

	long count(Tourney tourney) throws IOException;

	LongList counts(TourneyList tourneys) throws IOException;

	long size() throws IOException;
}
