/*
 * Extends the mode requests with tourney requests: creating, deleting, joining and leaving a
 * tourney, looking tourneys up, and listing and counting tourneys, their players and their games.
 * Each list method that takes start and limit has a size method that takes the same other
 * arguments without start and limit. Changes may throw ModeException; lookups throw only
 * IOException.
 */
package com.elvovex.lib.play.mode.control.impl.tourney;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.mode.control.ModeControl;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyCoder;
import com.elvovex.lib.play.mode.model.tourney.TourneyFilter;
import com.elvovex.lib.play.mode.model.tourney.TourneyList;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * The tourney mode: games are made and run by a tourney that players sign up for.
 */
public interface TourneyControl extends ModeControl {

	/**
	 * TourneyDelayControl passes this call on without a delay.
	 */
	TourneyCoder getCoder();

	void createTourney(Logon logon, String name, String password, Account host, Object world,
			Picture icon, Picture image, String description, String website, String parameter, DateTime start)
			throws ModeException, IOException;

	void deleteTourney(Logon logon, Tourney tourney) throws ModeException, IOException;

	void joinTourney(Logon logon, Tourney tourney, String password, Account account, Object option) throws ModeException, IOException;

	void disjoinTourney(Logon logon, Tourney tourney, Account account) throws ModeException, IOException;

	Object getWorld(Logon logon, Tourney tourney) throws IOException;

	Tourney getTourney(Logon logon, String name) throws IOException;

	Tourney getTourney(Logon logon, long id) throws IOException;

	/**
	 * statusSet and statusMask are passed as a pair of BitGroups, as in getPlayerList and the
	 * matching size methods.
	 */
	TourneyList getTourneyList(Logon logon, Account account, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException;

	long getTourneySize(Logon logon, Account account, BitGroup statusSet, BitGroup statusMask) throws IOException;

	TourneyList getTourneyList(Logon logon, TourneyFilter filter, long start, long limit) throws IOException;

	long getTourneySize(Logon logon, TourneyFilter filter) throws IOException;

	AccountList getPlayerList(Logon logon, Tourney tourney, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException;

	long getPlayerSize(Logon logon, Tourney tourney, BitGroup statusSet, BitGroup statusMask) throws IOException;

	/**
	 * Overloads the inherited getStatus for games with the status of an account in a tourney.
	 */
	BitGroup getStatus(Logon logon, Tourney tourney, Account account) throws IOException;

	/**
	 * Looks a tourney up from a game, while the getGameList overloads below go from a tourney to
	 * its games.
	 */
	Tourney getTourney(Logon logon, Game game) throws IOException;

	GameList getGameList(Logon logon, Tourney tourney, Account account) throws IOException;

	GameList getGameList(Logon logon, Tourney tourney, long start, long limit) throws IOException;

	long getGameSize(Logon logon, Tourney tourney) throws IOException;
}
