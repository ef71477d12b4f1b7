package com.fentador.android.view;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.elvovex.lib.comm.chat.control.ChatManager;
import com.elvovex.lib.comm.chat.model.ChatAnswer;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatMessage;
import com.elvovex.lib.comm.chat.model.ChatMessageList;
import com.elvovex.lib.comm.chat.model.ChatStatus;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.role.user.model.Account;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Chat panel that polls a channel on a background thread and posts every view change through a
 * Handler made on the thread that calls start.
 */
public class ChatManagerView extends LinearLayout implements Runnable {

	private static Logger logger = Logger.getLogger("com.fentador.android");

	private ScrollView scrollView;
	private TextView chatText;
	private EditText postText;
	private Handler handler;
	private Thread thread;
	private ChatManager manager;
	private ChatChannel channel;
	private OnChatListener listener;
	
	public ChatManagerView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ChatManagerView(Context context) {
		super(context);
	}

	public void setup(final ChatManager manager, final ChatChannel channel) {
		this.manager = manager;
		this.channel = channel;

		// scrollable content
		scrollView = (ScrollView)findViewById(R.id.scroll_view);
		scrollView.setVerticalFadingEdgeEnabled(false);
		chatText = (TextView)findViewById(R.id.chat_text);
		
		// entry field
		postText = (EditText)findViewById(R.id.post_text);
		
		// post button
		Button postButton = (Button)findViewById(R.id.button_send);
		postButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// get message
				final String message = postText.getText().toString();
				// The field is cleared at once, while network sending happens off the UI thread.
				postText.setText("");
				
				// post message via network on new background thread...
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// check if command
							if (message.startsWith("/")) {
								final ChatAnswer answer = manager.sendCommand(channel, message.substring(1));
								if (answer != null) {
									handler.post(new Runnable() {
										public void run() {
											// TODO: we should do more of a code-aware replace here
											String text = TextUtils.htmlEncode(answer.getText()).replace("\n", "<br>");
											// TODO: use skin color
											chatText.append(Html.fromHtml("<font color=\"#a0a0a0\">" + text + "</font><br>"));
											// Scrolls to the content height so the newest line
											// comes into view.
											scrollView.scrollTo(0, chatText.getHeight());
										}
									});
								}
							} else {
								// no command
								manager.sendMessage(channel, message);
							}
						} catch(Exception e) {
							logger.log(Level.WARNING, "Chat message error.", e);
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Must run on a thread with a Looper, normally the UI thread, because the Handler attaches to
	 * the thread that creates it.
	 */
	public void start() {
		handler = new Handler();
		
	    // create the thread
		thread = new Thread(this);
		// A lower priority keeps polling from competing with the UI thread.
		thread.setPriority(Thread.NORM_PRIORITY - 4);
	    thread.start();
	}
	
	/**
	 * Does not interrupt the poller: the loop checks the field and ends after its current poll and
	 * sleep, within about 1.5 seconds.
	 */
	public void stop() {
		// signals the polling thread to finish
		thread = null;
	}
	
	public void run() {
		// line break
		final Spanned lineBreak = Html.fromHtml("<br>");
		
		// get reference to this thread...
		Thread thisThread = Thread.currentThread();

		// wait until we have a manager
		while (manager == null && thread == thisThread) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, "Sleep error.", e);
			}
		}

		// start...
		if (manager != null) {
			// we need the initial status update of active users
			try {
				// The first poll only gives the count of active users; it is cast to ChatStatus
				// and any messages it has are not shown.
				final ChatStatus update = manager.pollUpdate(channel);

				handler.post(new Runnable() {
					public void run() {
						// rules reminder
						chatText.append(Html.fromHtml("<font color=\"#d07070\">" + getResources().getString(R.string.text_chat_rules) + "</font>"));
						chatText.append(lineBreak);
						// spacer
						chatText.append(Html.fromHtml("--"));
						chatText.append(lineBreak);

						// inform us about online users
						String activeUsersText = "Users Online: " + update.getActiveUsers();
						chatText.append(Html.fromHtml("<font color=\"#d07070\">" + activeUsersText + "</font>"));
						chatText.append(lineBreak);
						scrollView.scrollTo(0, chatText.getHeight());
						
						// listener...
						if (listener != null) {
							listener.onChat(update.getActiveUsers());
						}
					}
				});
			} catch(Exception e) {
				logger.log(Level.WARNING, "Chat status polling error.", e);
			}

			// continue the chat...
			for (; thread == thisThread; ) {
				try {
					// retrieve chat update
					final ChatUpdate update = manager.pollUpdate(channel);
					
					// if we got some messages to process we should display these as well...
					if (update.getMessages().size() > 0) {
						// display messages
						handler.post(new Runnable() {
							public void run() {
								// display new text
								ChatMessageList messages = update.getMessages();
								for (int i=0; i<messages.size(); i++) {
									// retrieve message
									ChatMessage message = messages.get(i);
									Account user = message.getAccount();
									
									// check if advertisement, i.e. null user involved...
									if (user != null) {
										// format chat data
										String text = user.getUsername() + ": " + message.getText().replace("\n", "<br>");
										
										// check if user send it
										if (user.equals(manager.getAccount())) {
											String markup = TextUtils.htmlEncode(user.getUsername()) + ": " + TextUtils.htmlEncode(message.getText()).replace("\n", "<br>");
											// TODO: use skin color
											chatText.append(Html.fromHtml("<font color=\"#08b1ef\">" + markup + "</font>"));
										} else {
											// standard text update
											chatText.append(text.replace("\n", "<br>"));
										}
									} else {
										// system text update
										// TODO: use skin color
										chatText.append(Html.fromHtml("<font color=\"#d07070\">" + message.getText().replace("\n", "<br>") + "</font>"));
									}
									chatText.append(lineBreak);
								}

								// scroll to end of update
								scrollView.scrollTo(0, chatText.getHeight());

								// listener...
								if (listener != null) {
									listener.onChat(update.getActiveUsers());
								}
							}
						});
					}
				} catch(Exception e) {
					// A failed poll is logged and polling goes on after the usual sleep.
					logger.log(Level.WARNING, "Chat message polling error.", e);
				}
				
				// sleep for a while
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					logger.log(Level.WARNING, "Sleep error.", e);
				}
			}
		}
	}
	
	/* ------------------------------------------------------------------------------- */

	public interface OnChatListener {

		public void onChat(int activeUsers);
		
	}

	public OnChatListener getOnChatListener() {
		return listener;
	}
	
	public void setOnChatListener(OnChatListener listener) {
		this.listener = listener;
	}
}
