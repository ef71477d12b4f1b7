package com.elvovex.lib.play.game.model;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.role.user.model.Account;

/**
 * Selects games; a null field matches all. The condition matches when its bits under the mask
 * equal the set, or, with a mask alone, when any masked bit is on.
 */
public class GameFilter {

	private Account host;
	private String scenario;
	private String objective;
	/**
	 * Compared only under conditionMask. Bits outside the mask never affect the match.
	 */
	private BitGroup conditionSet;
	private BitGroup conditionMask;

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

	/**
	 * With the mask left null, the condition does not narrow the games at all.
	 */
	public BitGroup getConditionMask() {
		return conditionMask;
	}

	public void setConditionMask(BitGroup conditionMask) {
		this.conditionMask = conditionMask;
	}
}
