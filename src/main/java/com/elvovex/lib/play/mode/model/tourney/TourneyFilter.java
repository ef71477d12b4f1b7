package com.elvovex.lib.play.mode.model.tourney;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.role.user.model.Account;

/**
 * Selects tourneys; a null field matches all. The condition matches when its bits under the mask
 * equal the set. The tourneys of the excluded account are left out.
 */
public class TourneyFilter {

	private Account host;
	private String scenario;
	private String objective;
	/**
	 * Set and mask work together: a condition matches when (condition & mask) == set. With mask
	 * 0110 and set 0100, 0101 and 1100 match, but 0110 does not.
	 */
	private BitGroup conditionSet;
	private BitGroup conditionMask;
	private Account exclusion;

	public Account getHost() {
		return host;
	}

	public void setHost(Account host) {
		this.host = host;
	}

	public String getScenario() {
		return scenario;
	}

	public void setScenario(String scenario) {
		this.scenario = scenario;
	}

	public String getObjective() {
		return objective;
	}

	public void setObjective(String objective) {
		this.objective = objective;
	}

	public BitGroup getConditionSet() {
		return conditionSet;
	}

	public void setConditionSet(BitGroup conditionSet) {
		this.conditionSet = conditionSet;
	}

	public BitGroup getConditionMask() {
		return conditionMask;
	}

	public void setConditionMask(BitGroup conditionMask) {
		this.conditionMask = conditionMask;
	}

	public Account getExclusion() {
		return exclusion;
	}

	public void setExclusion(Account exclusion) {
		this.exclusion = exclusion;
	}
}
