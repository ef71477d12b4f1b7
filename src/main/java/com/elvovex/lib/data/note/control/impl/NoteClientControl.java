package com.elvovex.lib.data.note.control.impl;

import com.elvovex.lib.base.io.IOClient;
import com.elvovex.lib.data.note.control.NoteControl;

/**
 * Client side of the notes: it talks to the server through the given client.
 */
public class NoteClientControl implements NoteControl {

	private IOClient client;

	/**
	 * Only stores the client; the constructor opens no connection.
	 */
	public NoteClientControl(IOClient client) {
		this.client = client;
	}

}
