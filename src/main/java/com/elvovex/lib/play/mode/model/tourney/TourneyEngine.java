package com.elvovex.lib.play.mode.model.tourney;

import com.elvovex.lib.play.game.model.GameReport;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

/**
 * Runs the rules of a tourney: each call works on the tourney its store is bound to.
 */
public abstract class TourneyEngine extends TourneyCoder {

	/** A tourney was created. */
	public abstract void create(TourneyStore store, String name, String password, Account host, Object world) throws ModeException, IOException;

	/** The tourney is about to be deleted; the account is null when no one asked for it. */
	public abstract void delete(TourneyStore store, Account account) throws ModeException, IOException;

	/** An account signed up. */
	public abstract void join(TourneyStore store, Account account, Object option) throws ModeException, IOException;

	/** An account is about to leave. */
	public abstract void disjoin(TourneyStore store, Account account) throws ModeException, IOException;

	/** The tourney's trigger time has come. */
	public abstract void update(TourneyStore store) throws ModeException, IOException;

	/** A game of the tourney reported its result. */
	public abstract void report(TourneyStore store, GameReport report) throws ModeException, IOException;
}
