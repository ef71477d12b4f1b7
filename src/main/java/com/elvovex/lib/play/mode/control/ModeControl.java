package com.elvovex.lib.play.mode.control;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.play.game.control.GameControl;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * What every mode answers about its games.
 */
public interface ModeControl {

	/** The control of the games this mode runs. */
	GameControl getGameControl();

	/** The server's time in milliseconds. */
	long getTime(Logon logon) throws IOException;

	/**
	 * Each call carries the logon it acts for.
	 */
	Game getGame(Logon logon, long id) throws IOException;

	/**
	 * Looks the game up by its unique name.
	 */
	Game getGame(Logon logon, String name) throws IOException;

	/**
	 * start and limit page the games that match. A null filter field matches every game.
	 */
	GameList getGameList(Logon logon, GameFilter filter, long start, long limit) throws IOException;

	/** The status of the account in the game, null if it did not join. */
	BitGroup getStatus(Logon logon, Game game, Account account) throws IOException;
}
