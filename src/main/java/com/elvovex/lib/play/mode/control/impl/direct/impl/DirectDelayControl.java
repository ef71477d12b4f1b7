/*
 * Adds the one-second wait of ModeDelayControl to the four direct-mode changes, then passes them
 * to the wrapped direct control; the shared mode requests are delayed by the inherited methods.
 */
package com.elvovex.lib.play.mode.control.impl.direct.impl;

import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.impl.ModeDelayControl;
import com.elvovex.lib.play.mode.control.impl.direct.DirectControl;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * Wraps a direct control, delaying each request (for testing under network lag).
 */
public class DirectDelayControl extends ModeDelayControl implements DirectControl {

	/**
	 * The same object given to the superclass, kept here typed as DirectControl so the direct-mode
	 * calls need no cast.
	 */
	private DirectControl control;

	public DirectDelayControl(DirectControl control) {
		super(control);
		this.control = control;
	}

	@Override
	public void createGame(Logon logon, String name, String password, Account host, Object world) throws ModeException, IOException {
		// If the wait is interrupted, delay throws an IOException and the game is not created.
		delay();
		control.createGame(logon, name, password, host, world);
	}

	@Override
	public void deleteGame(Logon logon, Game game) throws ModeException, IOException {
		delay();
		control.deleteGame(logon, game);
	}

	@Override
	public void joinGame(Logon logon, Game game, String password, Account account, Object option) throws ModeException, IOException {
		delay();
		control.joinGame(logon, game, password, account, option);
	}

	@Override
	public void disjoinGame(Logon logon, Game game, Account account) throws ModeException, IOException {
		delay();
		control.disjoinGame(logon, game, account);
	}
}
