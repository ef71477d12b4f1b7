/*
 * display() builds a mail-writing dialog, fills it with the recipient, subject and body given, and
 * shows it. The send button reads the fields and runs the sending in an AndroidWorker with a
 * progress dialog. Off the UI thread it looks up the recipient by username, sends, and builds a
 * MailMessage holding what was sent. Back on the UI thread, a null result shows a user-not-found
 * error and leaves the dialog open; otherwise the listener gets the message and the dialog closes.
 * An exception thrown while sending goes to the worker's showError().
 */
package com.fentador.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.fentador.androidlib.MainApp;
import com.fentador.androidlib.R;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.comm.mail.control.MailManager;
import com.elvovex.lib.comm.mail.model.MailMessage;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.text.translate.Translator;

/**
 * Writes a mail to a user and sends it; the listener gets the sent mail.
 */
public class MailSendDialog extends Dialog {

	/**
	 * Told of each mail that was sent.
	 */
	public interface OnActionListener {
		public void onSend(MailMessage message);
	}

	private final Activity activity;
	private OnActionListener listener;

	/**
	 * Private, so display() is the only way to get one, and it returns it already shown.
	 */
	private MailSendDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Shows the dialog filled with the recipient, subject and body given.
	 */
	public static MailSendDialog display(Activity activity, String recipient, String subject, String body) {
		// Final so that the click handlers below can call into it.
		final MailSendDialog dialog = new MailSendDialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_mail_send);
		((EditText) dialog.findViewById(R.id.input_recipient)).setText(recipient);
		((EditText) dialog.findViewById(R.id.input_subject)).setText(subject);
		((EditText) dialog.findViewById(R.id.input_message)).setText(body);
		dialog.findViewById(R.id.button_action).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.send();
			}
		});
		dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	private void send() {
		// Only the recipient is trimmed: " name " is looked up as "name", while the subject and
		// body go out as typed.
		final String username = ((EditText) findViewById(R.id.input_recipient)).getText().toString().trim();
		final String subject = ((EditText) findViewById(R.id.input_subject)).getText().toString();
		final String body = ((EditText) findViewById(R.id.input_message)).getText().toString();
		new AndroidWorker(activity) {
			public Object work() throws Exception {
				MainApp application = (MainApp) activity.getApplicationContext();
				Account recipient = application.getCoordinator().getUserManager().getAccount(username);
				if (recipient == null) {
					// Null stands for an unknown user; show() turns it into the error message.
					return null;
				}
				MailManager mailManager = application.getCoordinator().getMailManager();
				AccountList recipients = new AccountList();
				recipients.add(recipient);
				mailManager.sendMessages(recipients, subject, body);

				// Built here for the listener rather than returned by sendMessages(); its time is
				// the moment this runs.
				MailMessage message = new MailMessage();
				message.setSender(mailManager.getAccount());
				message.setRecipient(recipient);
				message.setSubject(subject);
				message.setBody(body);
				message.setDateTime(new DateTime());
				return message;
			}
			public void show(Object result) {
				if (result == null) {
					error(activity.getString(R.string.error_text_user_not_found));
					return;
				}
				// The listener is optional, and the dialog closes either way.
				if (listener != null) {
					listener.onSend((MailMessage) result);
				}
				// Reached only after a send whose recipient was found.
				dismiss();
			}
		}.start();
	}

	private void error(String text) {
		new AlertDialog.Builder(activity)
			.setTitle(R.string.error_title)
			.setMessage(text)
			.setPositiveButton(R.string.button_ok_text, null)
			.show();
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}
}
