package com.elvovex.lib.data.event.control;

import com.elvovex.lib.data.event.model.History;

import java.io.IOException;

/**
 * Server side access to an event statistic.
 */
public interface EventAdapter {

	/**
	 * The history's account may be null, which marks a global event.
	 */
	void createHistory(History history) throws EventException, IOException;

}
