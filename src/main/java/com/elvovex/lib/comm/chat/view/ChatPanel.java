package com.elvovex.lib.comm.chat.view;

import com.elvovex.lib.base.gui.swing.SwingWorker;
import com.elvovex.lib.base.gui.swing.listener.LinkListener;
import com.elvovex.lib.comm.chat.control.ChatException;
import com.elvovex.lib.comm.chat.control.ChatManager;
import com.elvovex.lib.comm.chat.model.ChatAnswer;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatMessage;
import com.elvovex.lib.comm.chat.model.ChatMessageList;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.text.translate.Translator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * Chat view that polls the manager on its own thread while shown and sends input on background
 * workers.
 */
public class ChatPanel extends JPanel implements Runnable {

	private static Logger logger = Logger.getLogger("com.elvovex.lib");
	
	private Thread thread;
	
	public interface ChatListener {
		public void handleUser(int users);
	}
	
	private transient List<ChatListener> listeners = new ArrayList<ChatListener>();

	private ChatManager manager;
	private ChatChannel channel;
	
	private ChatOutputArea outputArea;
	private ChatInputField inputField;
	private ChatInputButton inputButton;
	
	public ChatPanel(ChatManager manager, ChatChannel channel) {
		// this panel is basically a chat
		this.manager = manager;
		this.channel = channel;
		
		// setup this panel
		setOpaque(false);
		setLayout(new BorderLayout(0, 2));
		
		// add the area where the chat is displayed (goes into the center)
		outputArea = new ChatOutputArea();
		add(outputArea, BorderLayout.CENTER);

		// we need a panel for the bottom partition
		JPanel bottomPanel = new JPanel();
		bottomPanel.setOpaque(false);
		bottomPanel.setLayout(new BorderLayout(2, 0));  // gap
		add(bottomPanel, BorderLayout.SOUTH);

		// add the input field
		inputField = new ChatInputField();
		inputField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent keyEvent) {
				if (keyEvent.getKeyChar() == '\n') {
					send();
				}
			}				
		});
		bottomPanel.add(inputField, BorderLayout.CENTER);

		// add the input button
		inputButton = new ChatInputButton();
		inputButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				send();
			}				
		});
		bottomPanel.add(inputButton, BorderLayout.EAST);
	}

	public ChatChannel getChannel() {
		return channel;
	}
	
	public void setChannel(ChatChannel channel) {
		this.channel = channel;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Each addNotify starts a new polling thread. The field holds only the latest one, and the
		// older loop ends once it sees the change.
		thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	@Override
	public void removeNotify() {
		// The loop ends after its current sleep of up to 1200 ms, since run only continues while
		// this field holds its own thread.
		thread = null;
		super.removeNotify();
	}

	/**
	 * The field is cleared before sending, and the text is not restored if sending fails.
	 */
	private void send() {
		// get the message
		final String message = inputField.getText();

		// clear the input field
		inputField.setText("");
		
		// construct a separate thread for the talking to the server without holding gui thread
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				Object result;
				try {
					// check if command or not
					if (message.startsWith("/")) {
						// send command
						result = manager.sendCommand(channel, message.substring(1));
					} else {
						// send message
						manager.sendMessage(channel, message);
						result = null;
					}
				} catch (ChatException e) {
					// pass to the gui thread...
					result = e;
				} catch (Exception e) {
					logger.log(Level.WARNING, "Chat Error: " + (e != null ? e.getMessage() : "null"));
					result = null;
				} 
				return result;
			}

			@Override
			public void finished() {
				// get result from worker
				Object result = get();
				
				// add to output
				if (result != null) {
					if (result instanceof ChatAnswer) {
						ChatAnswer answer = (ChatAnswer) result;
						if (answer != null) {
							outputArea.addAnswer(answer);
						}
					} else if (result instanceof ChatException) {
						ChatException exception = (ChatException) result;
						// The exception message is treated as a translation key.
						outputArea.addMessage(Translator.getString(exception.getMessage()));
					}
				}
			}
		};
		worker.start();
	}
	
	public void run() {
		// loop for chat polling
		Thread currentThread = Thread.currentThread();
		while (thread == currentThread) {
			// check we are logged in
			if (manager.getAccount() != null) {
				// construct a separate thread for the polling without holding gui thread
				SwingWorker worker = new SwingWorker() {
					public Object construct() {
						Object result;
						try {
							result = manager.pollUpdate(channel);
						} catch (Exception e) {
							logger.log(Level.WARNING, "Chat Error: " + (e != null ? e.getMessage() : "null"));
							result = null;
						}
						return result;
					}
		
					@Override
					public void finished() {
						try {
							// get result from worker (if we have an exception here, we will just treat it as a non-result)
							Object result = get();
							
							// add to output
							if (result != null) {
								ChatUpdate update = (ChatUpdate) result;
		
								ChatMessageList messages = update.getMessages();
								for (int i = 0; i < messages.size(); i++) {
									ChatMessage message = messages.get(i);
									// A message without an account is never marked as our own.
									boolean us = (message.getAccount() == null ? false : message.getAccount().equals(manager.getAccount()));
									outputArea.addMessage(message, us);
								}
								
								// Listeners get the active-user count after every non-null update.
								for (int i = 0; i < listeners.size(); i++) {
									listeners.get(i).handleUser(update.getActiveUsers());
								}
							}
						} catch (Exception e) {
							logger.log(Level.WARNING, "Chat Error: " + (e != null ? e.getMessage() : "null"));
						}
					}
				};
				worker.start();
			}
			
			// sleep for a while
			try {
				Thread.sleep(1200);
			} catch (InterruptedException e) {
				// An interrupt is only logged. The loop stops only when the thread field changes.
				logger.log(Level.WARNING, "Chat Error: " + (e != null ? e.getMessage() : "null"));
			}
		}
	}

	public void addChatListener(ChatListener listener) {
		listeners.add(listener);
	}
	
	public void removeChatListener(ChatListener listener) {
		listeners.remove(listener);
	}
	
	public void addLinkListener(LinkListener listener) {
		outputArea.addLinkListener(listener);
	}
	
	public void removeLinkListener(LinkListener listener) {
		outputArea.removeLinkListener(listener);
	}

}
