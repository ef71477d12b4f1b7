package com.elvovex.lib.comm.wall.control;

import com.elvovex.lib.comm.wall.model.WallMessage;

import java.io.IOException;

/**
 * Server side access to walls, each kept under the id of what it belongs to.
 */
public interface WallAdapter {

	/**
	 * ref is the id of what the wall belongs to; a WallException refuses the message.
	 */
	void appendMessage(long ref, WallMessage message) throws WallException, IOException;

	void clearMessages(long ref) throws WallException, IOException;

}
