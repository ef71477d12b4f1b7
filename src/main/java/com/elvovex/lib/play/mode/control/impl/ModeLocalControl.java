/*
 * Answers mode requests on the server from the ModeLogic it wraps, and answers getTime from the
 * server clock. Subclasses call check before making changes: it throws a ModeException unless the
 * validator accepts the logon and the given account has the same id as the logon's account.
 */
package com.elvovex.lib.play.mode.control.impl;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.play.game.control.GameControl;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.mode.control.ModeControl;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.ModeLogic;
import com.elvovex.lib.role.user.control.UserValidator;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * Server side of a mode: answers the requests of every mode from the mode's logic.
 */
public class ModeLocalControl implements ModeControl {

	private UserValidator validator;
	private GameControl control;
	private ModeLogic logic;

	public ModeLocalControl(UserValidator validator, GameControl control, ModeLogic logic) {
		this.validator = validator;
		this.control = control;
		this.logic = logic;
	}

	/** Refuses unless the logon is valid and acts for the account. */
	protected void check(Logon logon, Account account) throws ModeException, IOException {
		// The tests run left to right, so an invalid logon is refused before its account is read,
		// and a null account is refused before any id is compared; accounts are matched by id
		// only.
		if (!validator.valid(logon) || account == null || logon.getAccount().getId() != account.getId()) {
			throw new ModeException("error.NoPermission[i18n]: No permission.");
		}
	}

	@Override
	public GameControl getGameControl() {
		return control;
	}

	@Override
	public long getTime(Logon logon) throws IOException {
		// Reads the clock of the machine this control runs on, in milliseconds.
		return System.currentTimeMillis();
	}

	@Override
	public Game getGame(Logon logon, long id) throws IOException {
		return logic.getGame(id);
	}

	@Override
	public Game getGame(Logon logon, String name) throws IOException {
		return logic.getGame(name);
	}

	@Override
	public GameList getGameList(Logon logon, GameFilter filter, long start, long limit) throws IOException {
		return logic.getGameList(filter, start, limit);
	}

	@Override
	public BitGroup getStatus(Logon logon, Game game, Account account) throws IOException {
		return logic.getStatus(game, account);
	}
}
