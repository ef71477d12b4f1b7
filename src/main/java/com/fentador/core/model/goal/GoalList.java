package com.fentador.core.model.goal;

import java.util.ArrayList;

/**
 * A list of goals.
 */
@SuppressWarnings("serial")
public class GoalList extends ArrayList<Goal> {

	/**
	 * Returns one of each goal a game can be created with on any map: standard, domination and
	 * town master. Zone and town builder goals need settings of their own.
	 */
	public static GoalList create() {
		// Each call makes new goal objects, so no two games share one.
		GoalList goals = new GoalList();
		goals.add(new StandardGoal());
		goals.add(new DominationGoal());
		goals.add(new TownMasterGoal());
		return goals;
	}

}
