package com.fentador.core.model.map;

import java.util.ArrayList;

/**
 * A list of scenarios.
 */
@SuppressWarnings("serial")
public class ScenarioList extends ArrayList<Scenario> {

	/**
	 * Returns the scenario with the given name, or null.
	 */
	public Scenario get(String name) {
		for (int i = 0; i < size(); i++) {
			// The first scenario with an equal name is returned. A null name matches none.
			if (get(i).getName().equals(name)) {
				return get(i);
			}
		}
		return null;
	}

}
