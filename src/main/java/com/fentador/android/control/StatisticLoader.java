package com.fentador.android.control;

import android.content.Context;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.io.impl.StreamInput;
import com.elvovex.lib.base.io.impl.StreamOutput;

import java.io.IOException;

/**
 * Reads and stores the statistic, a file in the app's private storage.
 */
public final class StatisticLoader {

	private static final String FILE = "statistic.dat";

	private StatisticLoader() {
		// not used
	}

	/**
	 * @return The stored statistic, a new one if none is stored yet.
	 */
	public static Statistic getStatistic(Context context) throws IOException {
		Statistic statistic = new Statistic();
		// Without the file, zero counts are returned rather than an error, as on the first start.
		if (context.getFileStreamPath(FILE).exists()) {
			Input in = new StreamInput(context.openFileInput(FILE));
			try {
				// The read order must match persistStatistic: played, then won.
				statistic.setGamesPlayed(in.readInt());
				statistic.setGamesWon(in.readInt());
			} finally {
				// Closed in finally, so a failed read does not leave the file open.
				in.close();
			}
		}
		return statistic;
	}

	public static void persistStatistic(Context context, Statistic statistic) throws IOException {
		// MODE_PRIVATE overwrites the file, so each save replaces the old counts rather than
		// adding to them.
		Output out = new StreamOutput(context.openFileOutput(FILE, Context.MODE_PRIVATE));
		try {
			out.writeInt(statistic.getGamesPlayed());
			out.writeInt(statistic.getGamesWon());
		} finally {
			out.close();
		}
	}
}
