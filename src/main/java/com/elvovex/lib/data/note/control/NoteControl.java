package com.elvovex.lib.data.note.control;

/**
 * Client side access to notes.
 */
public interface NoteControl {

}
