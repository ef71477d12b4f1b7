/*
 * Wraps another TurnControl: every call except getCoder first sleeps DELAY milliseconds on the
 * calling thread, then forwards the same arguments and returns or throws whatever the wrapped
 * control does. getCoder passes straight through without waiting.
 */
package com.elvovex.lib.play.game.control.impl.turn.impl;

import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.control.impl.turn.TurnControl;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.turn.TurnCoder;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * A turn control that waits a while before each call to the control it wraps, to try the client on
 * a slow network.
 */
public class TurnDelayControl implements TurnControl {

	/** The wait before each call, in milliseconds. */
	public static final long DELAY = 1000;

	private TurnControl control;

	public TurnDelayControl(TurnControl control) {
		this.control = control;
	}

	private void delay() {
		try {
			// Blocks the caller, so each call takes at least one second on top of the wrapped
			// call's own time.
			Thread.sleep(DELAY);
		} catch (InterruptedException e) {
			// An interrupt cuts the wait short; the flag is set again so code further up can still
			// see it, and the wrapped call then goes ahead as usual.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public TurnCoder getCoder() {
		return control.getCoder();
	}

	@Override
	public Game getGame(Game game) throws GameException, IOException {
		delay();
		return control.getGame(game);
	}

	@Override
	public Object getWorld(Game game, Account account) throws GameException, IOException {
		delay();
		return control.getWorld(game, account);
	}

	@Override
	public Object getChange(Game game, Account account, int turn) throws GameException, IOException {
		delay();
		return control.getChange(game, account, turn);
	}

	@Override
	public void submit(Game game, Account account, Object entry) throws GameException, IOException {
		delay();
		control.submit(game, account, entry);
	}

	@Override
	public void reset(Game game, Account account) throws GameException, IOException {
		delay();
		control.reset(game, account);
	}

	@Override
	public void start(Game game, Account account) throws GameException, IOException {
		delay();
		control.start(game, account);
	}

	@Override
	public long getTime() throws GameException, IOException {
		delay();
		return control.getTime();
	}

}
