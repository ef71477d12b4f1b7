/*
 * A list of Game objects, with an overload that appends another GameList element by element.
 */
package com.elvovex.lib.play.game.model;

import java.util.ArrayList;

public class GameList extends ArrayList<Game> {

	public void addAll(GameList list) {
		// copy instead:
		for (int i = 0; i < list.size(); i++) {
			this.add(list.get(i));
		}
	}

	
}
