/*
 * Ties the saved game to one private file: hasInput() checks that it exists, getInput() and
 * getOutput() open buffered streams on it, and clear() deletes it. The caller owns each returned
 * stream.
 */
package com.fentador.android.control;

import android.content.Context;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.io.impl.StreamInput;
import com.elvovex.lib.base.io.impl.StreamOutput;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * The saved single player game, a file in the app's private storage.
 */
public final class Storage {

	private static final String FILE = "game.dat";

	private Storage() {
		// not used
	}

	public static boolean hasInput(Context context) {
		return context.getFileStreamPath(FILE).exists();
	}

	public static Input getInput(Context context) throws IOException {
		return new StreamInput(new BufferedInputStream(context.openFileInput(FILE)));
	}

	public static Output getOutput(Context context) throws IOException {
		// MODE_PRIVATE replaces an earlier save rather than appending to it, and the buffer keeps
		// data until the stream is flushed or closed.
		return new StreamOutput(new BufferedOutputStream(context.openFileOutput(FILE, Context.MODE_PRIVATE)));
	}

	public static void clear(Context context) {
		context.deleteFile(FILE);
	}
}
