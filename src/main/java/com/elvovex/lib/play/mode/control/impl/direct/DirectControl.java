/*
 * Adds the direct-mode changes to the mode requests: creating, deleting, joining and leaving a
 * game, each taking the caller's logon and able to fail with a ModeException.
 */
package com.elvovex.lib.play.mode.control.impl.direct;

import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.mode.control.ModeControl;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * The direct mode: players create, join and leave games themselves.
 */
public interface DirectControl extends ModeControl {

	void createGame(Logon logon, String name, String password, Account host, Object world) throws ModeException, IOException;

	void deleteGame(Logon logon, Game game) throws ModeException, IOException;

	/**
	 * The account names the player the change acts for; DirectLocalControl refuses it unless its
	 * id matches the logon's account.
	 */
	void joinGame(Logon logon, Game game, String password, Account account, Object option) throws ModeException, IOException;

	void disjoinGame(Logon logon, Game game, Account account) throws ModeException, IOException;
}
