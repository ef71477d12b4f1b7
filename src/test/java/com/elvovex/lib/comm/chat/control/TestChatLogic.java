/*
 * Drives ChatLogic through one channel with an in-memory adapter and a word filter for "darn". It
 * checks joining by polling, message delivery, commands, leaving on timeout, and refusals. Users
 * come from PlayTest.users(), where bob holds permission bit 1 and every other account holds none.
 */
package com.elvovex.lib.comm.chat.control;

import com.elvovex.lib.comm.chat.control.impl.ChatMemoryAdapter;
import com.elvovex.lib.comm.chat.control.impl.ChatWordEngine;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatMessage;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.play.PlayTest;
import com.elvovex.lib.role.user.model.Account;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs a chat channel through ChatLogic on the memory adapter.
 */
public class TestChatLogic {

	private Account a = new Account(1, "ana");
	private Account b = new Account(2, "bob");
	private ChatChannel lobby = new ChatChannel("Lobby");

	/**
	 * The timeout goes to the memory adapter. testLeave passes 0 so that, after a short sleep,
	 * update drops the user.
	 */
	private ChatLogic create(long timeout) {
		return new ChatLogic(PlayTest.users(), null, null, null, null, null, null, new ChatMemoryAdapter(timeout), new ChatWordEngine("darn"));
	}

	@Test
	public void testChannel() throws Exception {
		ChatLogic logic = create(60000);
		// polling joins the channel
		logic.pollUpdate(lobby, a, 0);
		logic.pollUpdate(lobby, b, 0);
		// Each user has polled once, so two are active.
		Assert.assertEquals(2, logic.pollStatus(lobby).getActiveUsers());

		logic.sendMessage(lobby, new ChatMessage(a, "Hello"));
		ChatUpdate update = logic.pollUpdate(lobby, b, 0);
		Assert.assertEquals(1, update.getMessages().size());
		ChatMessage message = update.getMessages().get(0);
		Assert.assertEquals("Hello", message.getText());
		Assert.assertEquals(a, message.getAccount());
		// only newer messages follow
		Assert.assertEquals(0, logic.pollUpdate(lobby, b, message.getId()).getMessages().size());

		// Each name is followed by a space, hence the trailing space.
		Assert.assertEquals("Users: ana bob ", logic.sendCommand(lobby, new ChatMessage(a, "users")).getText());
		Assert.assertEquals("Channel: Lobby", logic.sendCommand(lobby, new ChatMessage(a, "channel")).getText());
		// An unknown command yields null, not an error.
		Assert.assertNull(logic.sendCommand(lobby, new ChatMessage(a, "unknown")));
		Assert.assertEquals(1, logic.getChannelSize());
	}

	@Test
	public void testLeave() throws Exception {
		ChatLogic logic = create(0);
		logic.pollUpdate(lobby, a, 0);
		// Five milliseconds make the last poll older than the zero timeout.
		Thread.sleep(5);
		// users who stopped polling leave at the next update
		logic.update();
		Assert.assertEquals(0, logic.getAccountSize(lobby));
	}

	@Test
	public void testRefused() throws Exception {
		ChatLogic logic = create(60000);
		logic.pollUpdate(lobby, a, 0);
		try {
			// The filter word is lower case, yet "Darn it" is expected to be refused.
			logic.sendMessage(lobby, new ChatMessage(a, "Darn it"));
			Assert.fail("abusive language is refused");
		} catch (ChatException e) {
			// refused
		}
		// the refused message is not posted, the ban notice is
		ChatUpdate update = logic.pollUpdate(lobby, b, 0);
		Assert.assertEquals(1, update.getMessages().size());
		// The only message has no account; the test's comment names it the ban notice.
		Assert.assertNull(update.getMessages().get(0).getAccount());
		try {
			logic.sendMessage(lobby, new ChatMessage(a, "Hello"));
			Assert.fail("a banned user cannot post");
		} catch (ChatException e) {
			Assert.assertTrue(e.getMessage().startsWith("error.ChatBanCannotSendMessage"));
		}
		try {
			logic.sendCommand(lobby, new ChatMessage(a, "help"));
			Assert.fail("a banned user cannot send commands");
		} catch (ChatException e) {
			// refused
		}
		try {
			// Account 3 is not bob, so PlayTest gives it no permissions.
			logic.sendCommand(lobby, new ChatMessage(new Account(3, "cid"), "ban bob"));
			Assert.fail("only admins ban");
		} catch (ChatException e) {
			Assert.assertTrue(e.getMessage().startsWith("error.NoPermissionToBan"));
		}
		// An unknown name yields a reply text rather than an exception.
		Assert.assertEquals("User not found.", logic.sendCommand(lobby, new ChatMessage(b, "ban carl")).getText());
		// bob bans himself, which the next refusal relies on.
		Assert.assertEquals("User bob has been banned for 7 minutes.", logic.sendCommand(lobby, new ChatMessage(b, "ban bob")).getText());
		try {
			logic.sendCommand(lobby, new ChatMessage(b, "notify all"));
			Assert.fail("bob is banned now");
		} catch (ChatException e) {
			// refused
		}
	}

}
