/*
 * Swing integration test that places a ChatPanel in a real window and drives it against a
 * ChatLogic held in memory. A ChatControl stub forwards the panel's requests to that logic under
 * the logon's account, and a UserManager backed by a reflection proxy signs ana in. Bob's message
 * goes straight into the logic, and the test waits for the panel to show it and then clicks its
 * link. It then types and sends a reply and checks that the logic received it from ana. Every
 * Swing access runs on the event thread through invokeAndWait.
 */
package com.elvovex.lib.comm.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvovex.lib.base.gui.swing.document.InternetTextPane;
import com.elvovex.lib.comm.chat.control.ChatControl;
import com.elvovex.lib.comm.chat.control.ChatException;
import com.elvovex.lib.comm.chat.control.ChatLogic;
import com.elvovex.lib.comm.chat.control.ChatManager;
import com.elvovex.lib.comm.chat.control.impl.ChatMemoryAdapter;
import com.elvovex.lib.comm.chat.control.impl.ChatWordEngine;
import com.elvovex.lib.comm.chat.model.ChatAnswer;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatMessage;
import com.elvovex.lib.comm.chat.model.ChatMessageList;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.role.user.control.UserControl;
import com.elvovex.lib.role.user.control.UserManager;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.Test;

/** Needs a display (CI runs the tests under xvfb-run). */
public class ChatPanelWindowTest {

	private final Account ana = new Account(1, "ana");
	private final Account bob = new Account(2, "bob");
	private final ChatChannel lobby = new ChatChannel("Lobby");
	/**
	 * One logic is shared by the server stub and the test; its other collaborators are null.
	 */
	private final ChatLogic logic = new ChatLogic(null, null, null, null, null, null, null, new ChatMemoryAdapter(60000), new ChatWordEngine("darn"));

	/** Ana's chat window shows what Bob says, with its link, and sends what she types; the server's logic has it. */
	@Test
	public void showsTheChannelAndSends() throws Exception {
		// the server's chat logic answers the client's chat requests for the signed-on account
		ChatControl server = new ChatControl() {
			// Uses the logon's account as the author, as a server would for the signed-on user.
			public void sendMessage(Logon logon, ChatChannel channel, String text) throws ChatException, IOException {
				logic.sendMessage(channel, new ChatMessage(logon.getAccount(), text));
			}

			public ChatAnswer sendCommand(Logon logon, ChatChannel channel, String command) throws ChatException, IOException {
				return logic.sendCommand(channel, new ChatMessage(logon.getAccount(), command));
			}

			public ChatUpdate pollUpdate(Logon logon, ChatChannel channel, long message) throws ChatException, IOException {
				return logic.pollUpdate(channel, logon.getAccount(), message);
			}
		};
		final Logon logon = new Logon(ana, "s1");
		// The proxy answers login with ana's logon and every other UserControl method with null.
		UserManager users = new UserManager((UserControl) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { UserControl.class },
				(proxy, method, args) -> method.getName().equals("login") ? logon : null));
		// Signs ana in, so the ChatManager's requests carry her logon.
		users.login("ana", "secret");
		final ChatPanel panel = new ChatPanel(new ChatManager(server, users), lobby);
		final JFrame frame = new JFrame("Chat");
		// The window is built and shown on the event thread before any message arrives.
		SwingUtilities.invokeAndWait(() -> {
			frame.add(panel);
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
		try {
			// Bob writes straight into the logic; the panel learns of it only through its own
			// polling.
			logic.sendMessage(lobby, new ChatMessage(bob, "Hello :) see http://127.0.0.1/maps"));
			waitForText(panel, "http://127.0.0.1/maps");
			final List<String> links = new ArrayList<String>();
			// The listener is added after the text appears but before the click.
			panel.addLinkListener(link -> links.add(link));
			SwingUtilities.invokeAndWait(() -> {
				InternetTextPane pane = find(panel, InternetTextPane.class);
				try {
					// Screen rectangle of the first "maps" in the pane's text, which lies inside
					// the link.
					Rectangle2D at = pane.modelToView2D(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("maps"));
					// A single left click at the centre of that rectangle.
					pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, (int) at.getCenterX(), (int) at.getCenterY(), 1, false, MouseEvent.BUTTON1));
				} catch (BadLocationException e) {
					throw new IllegalStateException(e);
				}
			});
			// The listener received the full URL exactly once.
			assertEquals("[http://127.0.0.1/maps]", links.toString());

			SwingUtilities.invokeAndWait(() -> {
				// Typing and pressing send both run on the event thread, as user input would.
				find(panel, ChatInputField.class).setText("Hi Bob");
				find(panel, ChatInputButton.class).doClick();
			});
			waitForText(panel, "ana: Hi Bob");
			// Bob's update from message 0 holds ana's reply as its last message.
			ChatMessageList messages = logic.pollUpdate(lobby, bob, 0).getMessages();
			assertEquals("Hi Bob", messages.get(messages.size() - 1).getText());
			assertEquals(ana, messages.get(messages.size() - 1).getAccount());
		} finally {
			// The window is disposed even on failure, so it does not outlive the test.
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/**
	 * Reads the panel's text every 100 ms, up to 100 times (about 10 s). On failure it reports the
	 * last text seen as the message.
	 */
	private static void waitForText(ChatPanel panel, String text) throws Exception {
		String shown = "";
		for (int i = 0; (i < 100) && !shown.contains(text); i++) {
			Thread.sleep(100);
			shown = text(panel);
		}
		assertTrue(shown, shown.contains(text));
	}

	private static String text(ChatPanel panel) throws Exception {
		// A one-element array carries the text out of the lambda, which can capture only
		// effectively final locals.
		final String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			InternetTextPane pane = find(panel, InternetTextPane.class);
			try {
				text[0] = pane.getDocument().getText(0, pane.getDocument().getLength());
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
		});
		return text[0];
	}

	/**
	 * Depth-first search of the component tree that returns the first component of the given type,
	 * or null if there is none.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
