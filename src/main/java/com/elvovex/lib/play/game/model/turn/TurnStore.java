package com.elvovex.lib.play.game.model.turn;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.data.event.control.EventAdapter;
import com.elvovex.lib.data.honor.control.HonorAdapter;
import com.elvovex.lib.data.score.control.ScoreAdapter;
import com.elvovex.lib.data.value.control.ValueAdapter;
import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameReport;
import com.elvovex.lib.role.user.control.UserAdapter;
import com.elvovex.lib.role.user.control.UserNotifier;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;
import java.util.Map;

/**
 * Where one turn-based game is kept while it is played: the game information, the players and
 * their status, the world of the current turn, the changes per turn and the players' entries.
 * Adapters that a store does not have are null.
 */
public interface TurnStore {

	/**
	 * The game this store keeps. Its fields change through the two updateGame calls.
	 */
	public Game getGame() throws GameException, IOException;

	/**
	 * Sets the game's scenario, objective, statement and setting.
	 */
	public void updateGame(String scenario, String objective, String statement, String setting) throws GameException, IOException;

	/**
	 * Sets the game's progress and condition.
	 */
	public void updateGame(String progress, BitGroup condition) throws GameException, IOException;

	/**
	 * Returns the players whose status bits under the mask equal those of the set.
	 */
	public AccountList getPlayers(BitGroup set, BitGroup mask) throws GameException, IOException;

	public BitGroup getStatus(Account account) throws GameException, IOException;

	/**
	 * Replaces the account's status bits, which getPlayers and getStatus then report.
	 */
	public void updatePlayer(Account account, BitGroup status) throws GameException, IOException;

	/**
	 * Asks for the next update at the given time; null when the game has ended.
	 */
	public void trigger(DateTime time) throws GameException, IOException;

	/**
	 * The world of the current turn. putWorld replaces it as a whole.
	 */
	public Object getWorld() throws GameException, IOException;

	public void putWorld(Object world) throws GameException, IOException;

	/**
	 * Returns the changes of the turn, or null.
	 */
	public Object getChange(int turn) throws GameException, IOException;

	/**
	 * Stores a turn's changes under its number. getChange returns them until clearChange removes
	 * them.
	 */
	public void putChange(int turn, Object change) throws GameException, IOException;

	public void clearChange(int turn) throws GameException, IOException;

	/**
	 * The entries made so far, keyed by account. putEntry sets one account's entry, clearEntry
	 * removes it, and clearEntries removes all of them.
	 */
	public Map<Account, Object> getEntries() throws GameException, IOException;

	public void putEntry(Account account, Object entry) throws GameException, IOException;

	public void clearEntry(Account account) throws GameException, IOException;

	public void clearEntries() throws GameException, IOException;

	/**
	 * Passes on the result of an ended game together with the players' final ranks.
	 */
	public void reportGame(GameReport report) throws GameException, IOException;

	public UserAdapter getUserAdapter();

	public UserNotifier getUserNotifier();

	/**
	 * The id picks one of several adapters of a kind, just as ModeLogic keeps them in maps by id.
	 */
	public ScoreAdapter getScoreAdapter(long id);

	public ValueAdapter getValueAdapter(long id);

	public HonorAdapter getHonorAdapter(long id);

	public EventAdapter getEventAdapter(long id);

}
