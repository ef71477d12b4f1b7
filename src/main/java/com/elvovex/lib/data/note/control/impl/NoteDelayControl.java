package com.elvovex.lib.data.note.control.impl;

import com.elvovex.lib.data.note.control.NoteControl;

/**
 * Passes each call on to the given control, as a slow network would (for testing).
 */
public class NoteDelayControl implements NoteControl {

	private NoteControl control;

	/**
	 * Wraps any NoteControl, so it can sit in front of the client control.
	 */
	public NoteDelayControl(NoteControl control) {
		this.control = control;
	}

}
