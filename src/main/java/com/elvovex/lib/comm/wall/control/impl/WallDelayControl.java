/*
 * Wraps another WallControl and sleeps 200 milliseconds on the calling thread before forwarding
 * each of its three calls. Arguments and results pass through unchanged.
 */
package com.elvovex.lib.comm.wall.control.impl;

import com.elvovex.lib.comm.wall.control.WallControl;
import com.elvovex.lib.comm.wall.model.WallMessage;
import com.elvovex.lib.comm.wall.model.WallMessageList;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.LogonIO;

import java.io.IOException;

/**
 * Passes each call on to the given control after a short delay, as a slow network would (for testing).
 */
public class WallDelayControl implements WallControl {

	private WallControl control;

	public WallDelayControl(WallControl control) {
		this.control = control;
	}

	private static void delay() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			// An interrupt ends the wait early, yet the call is still forwarded; setting the flag
			// again keeps the interrupt visible to later code on this thread.
			Thread.currentThread().interrupt();
		}
	}

	public WallMessageList getMessageList(long ref, long start, long limit) throws IOException {
		delay();
		return control.getMessageList(ref, start, limit);
	}

	public long getMessageSize(long ref) throws IOException {
		delay();
		return control.getMessageSize(ref);
	}

	public void appendMessage(Logon logon, long ref, String text) throws IOException {
		delay();
		control.appendMessage(logon, ref, text);
	}

}
