/*
 * Binds the tourney calls of TourneyControl to a TourneyLogic on the server. The changing calls
 * (create, delete, join, disjoin) first hand the logon and the account the change concerns to the
 * inherited check, and only then call the logic. If check throws, the logic call is skipped. Read
 * calls ignore the logon and forward their arguments unchanged. The same logic object goes to the
 * base class and is kept here, so base and tourney calls share one instance.
 */
package com.elvovex.lib.play.mode.control.impl.tourney.impl;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.play.game.control.GameControl;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.impl.ModeLocalControl;
import com.elvovex.lib.play.mode.control.impl.tourney.TourneyControl;
import com.elvovex.lib.play.mode.control.impl.tourney.TourneyLogic;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyCoder;
import com.elvovex.lib.play.mode.model.tourney.TourneyFilter;
import com.elvovex.lib.play.mode.model.tourney.TourneyList;
import com.elvovex.lib.role.user.control.UserValidator;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * Server side of the tourney mode: each call that changes something acts for the account that is
 * logged on.
 */
public class TourneyLocalControl extends ModeLocalControl implements TourneyControl {

	/**
	 * The same object the base constructor receives, kept here as a TourneyLogic so the tourney
	 * methods below can call it directly.
	 */
	private TourneyLogic logic;

	public TourneyLocalControl(UserValidator validator, GameControl control, TourneyLogic logic) {
		super(validator, control, logic);
		this.logic = logic;
	}

	@Override
	public TourneyCoder getCoder() {
		return logic.getCoder();
	}

	@Override
	public void createTourney(Logon logon, String name, String password, Account host, Object world,
			Picture icon, Picture image, String description, String website, String parameter, DateTime start)
			throws ModeException, IOException {
		// The check gets the host that is passed in, not the logon's own account, so the caller
		// names the account it creates for.
		check(logon, host);
		logic.createTourney(name, password, host, world, icon, image, description, website, parameter, start);
	}

	@Override
	public void deleteTourney(Logon logon, Tourney tourney) throws ModeException, IOException {
		// Re-reads the tourney by id so that the host under check is the stored one, not whatever
		// the caller's object carries. An id with no stored tourney hands null to the check. The
		// logic then gets the stored copy, and the logon's account as the one who asked.
		Tourney stored = logic.getTourney(tourney.getId());
		check(logon, stored == null ? null : stored.getHost());
		logic.deleteTourney(stored, logon.getAccount());
	}

	@Override
	public void joinTourney(Logon logon, Tourney tourney, String password, Account account, Object option) throws ModeException, IOException {
		// The check gets the joining account, which may differ from the logon's own account;
		// whether a logon may act for another account is up to the inherited check.
		check(logon, account);
		logic.joinTourney(tourney, password, account, option);
	}

	@Override
	public void disjoinTourney(Logon logon, Tourney tourney, Account account) throws ModeException, IOException {
		check(logon, account);
		logic.disjoinTourney(tourney, account);
	}

	@Override
	public Object getWorld(Logon logon, Tourney tourney) throws IOException {
		// This call and every read call below it run no check and pass the logon nowhere.
		return logic.getWorld(tourney);
	}

	@Override
	public Tourney getTourney(Logon logon, String name) throws IOException {
		return logic.getTourney(name);
	}

	@Override
	public Tourney getTourney(Logon logon, long id) throws IOException {
		return logic.getTourney(id);
	}

	@Override
	public TourneyList getTourneyList(Logon logon, Account account, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		return logic.getTourneyList(account, statusSet, statusMask, start, limit);
	}

	@Override
	public long getTourneySize(Logon logon, Account account, BitGroup statusSet, BitGroup statusMask) throws IOException {
		return logic.getTourneySize(account, statusSet, statusMask);
	}

	@Override
	public TourneyList getTourneyList(Logon logon, TourneyFilter filter, long start, long limit) throws IOException {
		return logic.getTourneyList(filter, start, limit);
	}

	@Override
	public long getTourneySize(Logon logon, TourneyFilter filter) throws IOException {
		return logic.getTourneySize(filter);
	}

	@Override
	public AccountList getPlayerList(Logon logon, Tourney tourney, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		return logic.getPlayerList(tourney, statusSet, statusMask, start, limit);
	}

	@Override
	public long getPlayerSize(Logon logon, Tourney tourney, BitGroup statusSet, BitGroup statusMask) throws IOException {
		return logic.getPlayerSize(tourney, statusSet, statusMask);
	}

	@Override
	public BitGroup getStatus(Logon logon, Tourney tourney, Account account) throws IOException {
		return logic.getStatus(tourney, account);
	}

	@Override
	public Tourney getTourney(Logon logon, Game game) throws IOException {
		return logic.getTourney(game);
	}

	@Override
	public GameList getGameList(Logon logon, Tourney tourney, Account account) throws IOException {
		return logic.getGameList(tourney, account);
	}

	@Override
	public GameList getGameList(Logon logon, Tourney tourney, long start, long limit) throws IOException {
		return logic.getGameList(tourney, start, limit);
	}

	@Override
	public long getGameSize(Logon logon, Tourney tourney) throws IOException {
		return logic.getGameSize(tourney);
	}
}
