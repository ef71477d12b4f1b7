/*
 * One stored record of an account signed up to a tourney, with its own id, a status bit group and
 * the join option. The option is an untyped Object, so readers must cast it to whatever the
 * joining code stored; TourneyPlayerDao can update status and option separately.
 */
package com.elvovex.lib.play.mode.model.tourney;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.role.user.model.Account;

/**
 * An account signed up for a tourney, with its option and status.
 */
public class TourneyPlayer {

	private long id;
	private Tourney tourney;
	private Account account;
	private Object option;
	private BitGroup status;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Tourney getTourney() {
		return tourney;
	}

	public void setTourney(Tourney tourney) {
		this.tourney = tourney;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public Object getOption() {
		return option;
	}

	public void setOption(Object option) {
		this.option = option;
	}

	public BitGroup getStatus() {
		return status;
	}

	public void setStatus(BitGroup status) {
		this.status = status;
	}
}
