package com.elvovex.lib.role.clan.control.impl;

import com.elvovex.lib.role.clan.control.ClanControl;

/**
 * Passes each call on to the given control, as a slow network would (for testing).
 */
public class ClanDelayControl implements ClanControl {

	/**
	 * The wrapped control, set only in the constructor.
	 */
	private ClanControl control;

	public ClanDelayControl(ClanControl control) {
		this.control = control;
	}

}
