package com.fentador.core.model.talk;

import java.util.ArrayList;

/**
 * An entity's notices, sent and received, oldest first.
 */
@SuppressWarnings("serial")
public class NoticeList extends ArrayList<Notice> {

	/**
	 * Adds a notice the entity received.
	 */
	public void addIncoming(Notice notice) {
		add(notice);
	}

	/**
	 * Adds a notice the entity sent; a notice sent to oneself is kept once.
	 */
	public void addOutgoing(Notice notice) {
		// contains uses equals, which Notice and Message leave to identity. Only the same object
		// is skipped.
		if (!contains(notice)) {
			add(notice);
		}
	}

}
