/*
 * Wraps another mode control and sleeps a fixed second before passing each request on, so callers
 * see every answer late; getGameControl is passed through with no wait. The direct and tourney
 * subclasses reuse delay for their own requests.
 */
package com.elvovex.lib.play.mode.control.impl;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.play.game.control.GameControl;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.mode.control.ModeControl;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * Wraps a mode control, delaying each request (for testing under network lag).
 */
public class ModeDelayControl implements ModeControl {

	/** The delay of each request in milliseconds. */
	private static final long DELAY = 1000;

	private ModeControl control;

	public ModeDelayControl(ModeControl control) {
		this.control = control;
	}

	/** Waits for the delay. */
	protected void delay() throws IOException {
		try {
			Thread.sleep(DELAY);
		} catch (InterruptedException e) {
			// An interrupted sleep is rethrown as an IOException with the interrupt as its cause,
			// so callers handle it like any failed request and the wrapped control is not called.
			throw (IOException)new IOException().initCause(e);
		}
	}

	@Override
	public GameControl getGameControl() {
		return control.getGameControl();
	}

	@Override
	public long getTime(Logon logon) throws IOException {
		delay();
		// Example: if the wrapped call takes 200 ms, the caller gets its answer after about 1200
		// ms.
		return control.getTime(logon);
	}

	@Override
	public Game getGame(Logon logon, long id) throws IOException {
		delay();
		return control.getGame(logon, id);
	}

	@Override
	public Game getGame(Logon logon, String name) throws IOException {
		delay();
		return control.getGame(logon, name);
	}

	@Override
	public GameList getGameList(Logon logon, GameFilter filter, long start, long limit) throws IOException {
		delay();
		return control.getGameList(logon, filter, start, limit);
	}

	@Override
	public BitGroup getStatus(Logon logon, Game game, Account account) throws IOException {
		delay();
		return control.getStatus(logon, game, account);
	}
}
