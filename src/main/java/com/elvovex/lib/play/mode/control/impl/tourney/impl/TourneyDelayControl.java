/*
 * Wraps a tourney control and waits one second, through the inherited delay, before passing on
 * each tourney request with unchanged arguments and returning its answer. The mode requests shared
 * with other modes, such as getGame and getTime, are delayed by ModeDelayControl itself, which
 * holds the same wrapped object. getCoder is the only method in this class that is passed on
 * without a wait.
 */
package com.elvovex.lib.play.mode.control.impl.tourney.impl;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.impl.ModeDelayControl;
import com.elvovex.lib.play.mode.control.impl.tourney.TourneyControl;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyCoder;
import com.elvovex.lib.play.mode.model.tourney.TourneyFilter;
import com.elvovex.lib.play.mode.model.tourney.TourneyList;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;

/**
 * Wraps a tourney control, delaying each request (for testing under network lag).
 */
public class TourneyDelayControl extends ModeDelayControl implements TourneyControl {

	/**
	 * Kept typed as TourneyControl because the superclass holds the same object only as a
	 * ModeControl.
	 */
	private TourneyControl control;

	public TourneyDelayControl(TourneyControl control) {
		super(control);
		this.control = control;
	}

	@Override
	public TourneyCoder getCoder() {
		// There is no delay here, so reading the coder stays immediate under the simulated lag.
		return control.getCoder();
	}

	@Override
	public void createTourney(Logon logon, String name, String password, Account host, Object world, Picture icon, Picture image, String description, String website, String parameter, DateTime start) throws ModeException, IOException {
		// An interrupt during the wait surfaces as an IOException and the tourney is not created.
		delay();
		control.createTourney(logon, name, password, host, world, icon, image, description, website, parameter, start);
	}

	@Override
	public void deleteTourney(Logon logon, Tourney tourney) throws ModeException, IOException {
		delay();
		control.deleteTourney(logon, tourney);
	}

	@Override
	public void joinTourney(Logon logon, Tourney tourney, String password, Account account, Object option) throws ModeException, IOException {
		delay();
		control.joinTourney(logon, tourney, password, account, option);
	}

	@Override
	public void disjoinTourney(Logon logon, Tourney tourney, Account account) throws ModeException, IOException {
		delay();
		control.disjoinTourney(logon, tourney, account);
	}

	@Override
	public Object getWorld(Logon logon, Tourney tourney) throws IOException {
		delay();
		// The world comes back as an untyped Object, exactly as the wrapped control returns it.
		return control.getWorld(logon, tourney);
	}

	@Override
	public Tourney getTourney(Logon logon, String name) throws IOException {
		delay();
		return control.getTourney(logon, name);
	}

	@Override
	public Tourney getTourney(Logon logon, long id) throws IOException {
		delay();
		return control.getTourney(logon, id);
	}

	@Override
	public TourneyList getTourneyList(Logon logon, Account account, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		delay();
		// The list and size overloads each wait separately, so a caller that fetches a page and
		// then its size waits about two seconds in total.
		return control.getTourneyList(logon, account, statusSet, statusMask, start, limit);
	}

	@Override
	public long getTourneySize(Logon logon, Account account, BitGroup statusSet, BitGroup statusMask) throws IOException {
		delay();
		return control.getTourneySize(logon, account, statusSet, statusMask);
	}

	@Override
	public TourneyList getTourneyList(Logon logon, TourneyFilter filter, long start, long limit) throws IOException {
		delay();
		return control.getTourneyList(logon, filter, start, limit);
	}

	@Override
	public long getTourneySize(Logon logon, TourneyFilter filter) throws IOException {
		delay();
		return control.getTourneySize(logon, filter);
	}

	@Override
	public AccountList getPlayerList(Logon logon, Tourney tourney, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		delay();
		return control.getPlayerList(logon, tourney, statusSet, statusMask, start, limit);
	}

	@Override
	public long getPlayerSize(Logon logon, Tourney tourney, BitGroup statusSet, BitGroup statusMask) throws IOException {
		delay();
		return control.getPlayerSize(logon, tourney, statusSet, statusMask);
	}

	@Override
	public BitGroup getStatus(Logon logon, Tourney tourney, Account account) throws IOException {
		delay();
		// This overload for tourneys sits beside the inherited getStatus for games; both are
		// delayed, one here and one in ModeDelayControl.
		return control.getStatus(logon, tourney, account);
	}

	@Override
	public Tourney getTourney(Logon logon, Game game) throws IOException {
		delay();
		return control.getTourney(logon, game);
	}

	@Override
	public GameList getGameList(Logon logon, Tourney tourney, Account account) throws IOException {
		delay();
		// As with every call here, the wrapped call runs only after the wait, so its answer
		// reflects the state at the end of the delay.
		return control.getGameList(logon, tourney, account);
	}

	@Override
	public GameList getGameList(Logon logon, Tourney tourney, long start, long limit) throws IOException {
		delay();
		return control.getGameList(logon, tourney, start, limit);
	}

	@Override
	public long getGameSize(Logon logon, Tourney tourney) throws IOException {
		delay();
		// Example: if the wrapped getGameSize answers in 50 ms, the caller gets the count after
		// about 1050 ms.
		return control.getGameSize(logon, tourney);
	}
}
