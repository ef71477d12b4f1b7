package com.elvovex.lib.comm.wall.control;

import com.elvovex.lib.comm.wall.model.WallMessage;
import com.elvovex.lib.comm.wall.model.WallMessageList;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;

/**
 * Client side access to walls, each kept under the id of what it belongs to.
 */
public interface WallControl {

	WallMessageList getMessageList(long ref, long start, long limit) throws IOException;

	long getMessageSize(long ref) throws IOException;

	/**
	 * Only appending needs a logon; reading a wall takes none.
	 */
	void appendMessage(Logon logon, long ref, String text) throws IOException;

}
