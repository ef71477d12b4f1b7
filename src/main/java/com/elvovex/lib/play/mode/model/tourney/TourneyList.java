package com.elvovex.lib.play.mode.model.tourney;

import java.util.ArrayList;

public class TourneyList extends ArrayList<Tourney> {

	/** Appends all of the elements in the list to the end of this list. */
	public void addAll(TourneyList list) {
		// The elements are appended in index order. Passing this same list would grow it while
		// looping, so the loop would never end.
		for (int i=0; i<list.size(); i++) {
			add(list.get(i));
		}
	}
}
