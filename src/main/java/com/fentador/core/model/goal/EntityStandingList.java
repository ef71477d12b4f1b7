package com.fentador.core.model.goal;

import com.fentador.core.model.player.EntityList;

import java.util.ArrayList;

/**
 * A list of entity standings, best first.
 */
@SuppressWarnings("serial")
public class EntityStandingList extends ArrayList<EntityStanding> {

	/**
	 * Returns the entities of the given rank (rank 1 may hold several).
	 */
	public EntityList getEntitiesForRank(int rank) {
		// The whole list is scanned, since one rank may hold several entries. An unused rank gives
		// an empty list.
		EntityList entities = new EntityList();
		for (int i = 0; i < size(); i++) {
			if (get(i).getRank() == rank) {
				entities.add(get(i).getEntity());
			}
		}
		return entities;
	}

}
