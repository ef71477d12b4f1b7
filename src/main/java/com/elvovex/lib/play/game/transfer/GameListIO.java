package com.elvovex.lib.play.game.transfer;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.play.game.model.GameList;

import java.io.IOException;

/**
 * The I/O operations for a game list: the count, then each game.
 */
public final class GameListIO {

	private GameListIO() {
		// static methods only
	}

	/**
	 * The count comes first so read knows how many games follow. A count of 0 gives an empty list.
	 */
	public static GameList read(Input in) throws IOException {
		GameList list = new GameList();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			list.add(GameIO.read(in));
		}
		return list;
	}

	/**
	 * Writes list.size() before the games. read expects exactly that many.
	 */
	public static void write(Output out, GameList list) throws IOException {
		out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			GameIO.write(out, list.get(i));
		}
	}

}
