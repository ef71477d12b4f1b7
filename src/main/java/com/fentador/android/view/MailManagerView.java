/*
 * Lists the mails of one box and shows the chosen mail with its buttons. setup() decides whether
 * the box is the inbox. That choice sets whether the name shown is the sender or the recipient,
 * whether the reply button shows, and whether unread mails are starred and reported as read. A tap
 * on the list opens that mail through open(), and the open mail is what reply, forward and delete
 * act on. setMessageList() rebuilds the list and closes the open mail, and the listener hears of
 * reads and of the three actions.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.elvovex.lib.comm.mail.model.MailMessage;
import com.elvovex.lib.comm.mail.model.MailMessageList;

import java.util.ArrayList;
import java.util.List;

/**
 * A mail box (inbox or sent): the list of mails, and the chosen mail with reply, forward and delete.
 */
public class MailManagerView extends LinearLayout {

	public interface OnMailListener {
		public void onRead(MailMessage mail);
		public void onReply(MailMessage mail);
		public void onForward(MailMessage mail);
		public void onDelete(MailMessage mail);
	}

	/**
	 * Set by setup(), which must come before setMessageList() for the lines to name the right
	 * party.
	 */
	private boolean inbox;
	private MailMessageList messageList = new MailMessageList();
	/**
	 * The mail opened last; the reply, forward and delete buttons act on it.
	 */
	private MailMessage selected;
	private OnMailListener listener;

	public MailManagerView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public MailManagerView(Context context) {
		super(context);
	}

	/**
	 * @param inbox True for the received mails (which can be replied to), false for the sent ones.
	 */
	public void setup(boolean inbox) {
		this.inbox = inbox;
		findViewById(R.id.mail_button_reply).setVisibility(inbox ? View.VISIBLE : View.GONE);
		((ListView) findViewById(R.id.mail_message_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow messageList's order, because setMessageList() builds the lines
				// in that same order.
				open(messageList.get(position));
			}
		});
		findViewById(R.id.mail_button_reply).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onReply(selected);
			}
		});
		findViewById(R.id.mail_button_forward).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onForward(selected);
			}
		});
		findViewById(R.id.mail_button_delete).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Takes the mail out of the held list and rebuilds the list, which also closes the
				// mail view, and only then tells the listener.
				MailMessage mail = selected;
				messageList.remove(mail);
				setMessageList(messageList);
				listener.onDelete(mail);
			}
		});
	}

	private void open(MailMessage mail) {
		selected = mail;
		// A received mail without a sender shows an empty name; a sent mail shows its recipient's
		// username.
		String who = inbox ? (mail.getSender() != null ? mail.getSender().getUsername() : "") : mail.getRecipient().getUsername();
		((TextView) findViewById(R.id.mail_message_text)).setText(who + "\n" + mail.getSubject() + "\n\n" + mail.getBody());
		findViewById(R.id.mail_message_view).setVisibility(View.VISIBLE);
		// Only an unread received mail is marked and reported, so reopening a mail already read
		// tells the listener nothing.
		if (inbox && !mail.isRead()) {
			mail.setRead(true);
			listener.onRead(mail);
		}
	}

	public void setMessageList(MailMessageList messageList) {
		this.messageList = messageList;
		List<String> lines = new ArrayList<String>();
		for (MailMessage mail: messageList) {
			String who = inbox ? (mail.getSender() != null ? mail.getSender().getUsername() : "") : mail.getRecipient().getUsername();
			// An unread received mail gets a leading star, giving a line such as "* name:
			// Subject".
			lines.add((inbox && !mail.isRead() ? "* " : "") + who + ": " + mail.getSubject());
		}
		((ListView) findViewById(R.id.mail_message_list)).setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, lines));
		findViewById(R.id.mail_message_none).setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
		// Closes the open mail, since the new list may no longer hold it.
		findViewById(R.id.mail_message_view).setVisibility(View.GONE);
	}

	public MailMessageList getMessageList() {
		return messageList;
	}

	public void setOnMailListener(OnMailListener listener) {
		this.listener = listener;
	}

	/**
	 * Drops the listener and the list's tap handler; the buttons stay wired.
	 */
	public void cleanup() {
		listener = null;
		((ListView) findViewById(R.id.mail_message_list)).setOnItemClickListener(null);
	}
}
