/*
 * Carries out the direct-mode changes on the server: each method first calls check to confirm that
 * the logon is valid and acts for the account concerned, then hands the change to the mode logic.
 * A refusal throws ModeException before the logic is reached.
 */
package com.elvovex.lib.play.mode.control.impl.direct.impl;

import com.elvovex.lib.play.game.control.GameControl;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.ModeLogic;
import com.elvovex.lib.play.mode.control.impl.ModeLocalControl;
import com.elvovex.lib.play.mode.control.impl.direct.DirectControl;
import com.elvovex.lib.role.user.control.UserValidator;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * Server side of the direct mode: each call acts for the account that is logged on.
 */
public class DirectLocalControl extends ModeLocalControl implements DirectControl {

	/**
	 * The same logic object the superclass holds; it is kept here because the superclass field is
	 * private.
	 */
	private ModeLogic logic;

	public DirectLocalControl(UserValidator validator, GameControl control, ModeLogic logic) {
		super(validator, control, logic);
		this.logic = logic;
	}

	@Override
	public void createGame(Logon logon, String name, String password, Account host, Object world) throws ModeException, IOException {
		check(logon, host);
		logic.create(name, password, host, world);
	}

	@Override
	public void deleteGame(Logon logon, Game game) throws ModeException, IOException {
		// Because the logon's own account is checked, the id test always holds, so the result
		// depends only on the validator and on the account being non-null; the logic then deletes
		// the game for that account.
		check(logon, logon.getAccount());
		logic.delete(game, logon.getAccount());
	}

	@Override
	public void joinGame(Logon logon, Game game, String password, Account account, Object option) throws ModeException, IOException {
		check(logon, account);
		logic.join(game, password, account, option);
	}

	@Override
	public void disjoinGame(Logon logon, Game game, Account account) throws ModeException, IOException {
		check(logon, account);
		logic.disjoin(game, account);
	}
}
