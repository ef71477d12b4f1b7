/*
 * Interface handed to each TourneyEngine callback as its only view of the tourney it runs. None of
 * its methods take a tourney, so a store instance is tied to one tourney, and every game, player,
 * message and update call acts on that one. It covers reading the tourney and its world, making
 * and removing games and their players, paging games and players with matching size calls,
 * changing tourney fields in fixed groups, and reaching other services through adapters.
 */
package com.elvovex.lib.play.mode.model.tourney;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.BitGroupList;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.product.control.ProductAdapter;
import com.elvovex.lib.comm.mail.control.MailAdapter;
import com.elvovex.lib.data.event.control.EventAdapter;
import com.elvovex.lib.data.honor.control.HonorAdapter;
import com.elvovex.lib.data.property.control.PropertyAdapter;
import com.elvovex.lib.data.score.control.ScoreAdapter;
import com.elvovex.lib.data.value.control.ValueAdapter;
import com.elvovex.lib.disp.record.control.RecordAdapter;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.role.clan.control.ClanAdapter;
import com.elvovex.lib.role.user.control.UserAdapter;
import com.elvovex.lib.role.user.control.UserNotifier;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;

/**
 * What a tourney engine may read and change of the one tourney it works on.
 */
public interface TourneyStore {

	Tourney getTourney();

	Object getWorld() throws IOException;

	/** Creates a game of the tourney, hosted by the tourney's host. */
	Game createGame(String name, Object world) throws ModeException, IOException;

	/** Creates a game with the given players and their stati. */
	Game createGame(String name, Object world, AccountList accounts, BitGroupList stati) throws ModeException, IOException;

	void deleteGame(Game game) throws ModeException, IOException;

	void joinGame(Game game, Account account, Object option) throws ModeException, IOException;

	void disjoinGame(Game game, Account account) throws ModeException, IOException;

	GameList getGameList(Account account) throws IOException;

	GameList getGameList(long start, long limit) throws IOException;

	long getGameSize() throws IOException;

	/**
	 * Takes the same status set and mask as the getGameSize below, so the two pair up for paging:
	 * for a size of 25 and a limit of 10, starts 0, 10 and 20 cover the whole set.
	 */
	GameList getGameList(BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException;

	long getGameSize(BitGroup statusSet, BitGroup statusMask) throws IOException;

	BitGroup getStatus(Game game) throws IOException;

	/**
	 * The counterpart of getStatus(Game), setting the status of one game of this tourney.
	 */
	void updateGame(Game game, BitGroup status) throws IOException;

	/** Sets when the engine's update runs next. */
	void trigger(DateTime dateTime) throws IOException;

	/**
	 * Only the password text is passed; the Tourney model itself keeps just a flag for it.
	 */
	void updateTourney(String password) throws IOException;

	/**
	 * Each updateTourney overload changes one fixed group of fields, so an engine cannot change
	 * one field of a group without passing the others too.
	 */
	void updateTourney(String scenario, String objective, String statement, String setting) throws IOException;

	void updateTourney(String progress, BitGroup condition) throws IOException;

	/** Sets when the tourney is deleted as inactive. */
	void updateTourney(DateTime inactive) throws IOException;

	AccountList getPlayerList(BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException;

	long getPlayerSize(BitGroup statusSet, BitGroup statusMask) throws IOException;

	BitGroup getStatus(Account account) throws IOException;

	/**
	 * Overloaded with the option setter below; Java picks between them by the static type of the
	 * second argument, so a BitGroup held in an Object variable goes to the option setter.
	 */
	void updatePlayer(Account account, BitGroup status) throws IOException;

	Object getOption(Account account) throws IOException;

	void updatePlayer(Account account, Object option) throws IOException;

	void appendMessage(Account account, String message) throws IOException;

	UserAdapter getUserAdapter() throws IOException;

	UserNotifier getUserNotifier() throws IOException;

	ClanAdapter getClanAdapter() throws IOException;

	MailAdapter getMailAdapter() throws IOException;

	ProductAdapter getProductAdapter() throws IOException;

	ValueAdapter getValueAdapter(long id) throws IOException;

	EventAdapter getEventAdapter(long id) throws IOException;

	ScoreAdapter getScoreAdapter(long id) throws IOException;

	HonorAdapter getHonorAdapter(long id) throws IOException;

	RecordAdapter getRecordAdapter() throws IOException;

	PropertyAdapter getLocalAdapter() throws IOException;

	PropertyAdapter getGlobalAdapter() throws IOException;
}
