/*
 * Shows a user's name with four buttons: write opens a mail form for the user, friend and block
 * store the bond through the app's BondManager, and close dismisses the dialog. Results go to an
 * optional OnActionListener, which callers attach after display returns. Each callback reads the
 * listener at the moment it fires, so a listener attached late still works.
 */
package com.fentador.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fentador.androidlib.MainApp;
import com.fentador.androidlib.R;
import com.elvovex.lib.comm.mail.model.MailMessage;
import com.elvovex.lib.role.bond.control.BondManager;
import com.elvovex.lib.role.user.model.Account;

/**
 * Shows a user, with buttons to write to, befriend or block the user.
 */
public class UserDialog extends Dialog {

	public interface OnActionListener {
		public void onSend(MailMessage message);
		public void onRemoveFriend(Account friend);
		public void onAddFriend(Account friend);
		public void onRemoveBlock(Account block);
		public void onAddBlock(Account block);
	}

	/**
	 * Serves as the worker's context and as the way to reach MainApp for the bond manager.
	 */
	private final Activity activity;
	private final Account user;
	private OnActionListener listener;

	private UserDialog(Activity activity, Account user) {
		super(activity);
		this.activity = activity;
		this.user = user;
	}

	public static UserDialog display(final Activity activity, final Account user) {
		final UserDialog dialog = new UserDialog(activity, user);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_user);
		((TextView) dialog.findViewById(R.id.label_user_info)).setText(user.getUsername());
		dialog.findViewById(R.id.button_write).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The mail form starts with the username and two empty strings. Its send goes to
				// this dialog's listener, and the dialog stays open meanwhile.
				MailSendDialog.display(activity, user.getUsername(), "", "").setOnActionListener(new MailSendDialog.OnActionListener() {
					public void onSend(MailMessage message) {
						if (dialog.listener != null) {
							dialog.listener.onSend(message);
						}
					}
				});
			}
		});
		dialog.findViewById(R.id.button_friend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.bond(true);
			}
		});
		dialog.findViewById(R.id.button_block).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.bond(false);
			}
		});
		dialog.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Adds the user to the friends or to the blocked users, on the server (off the UI thread) and
	 * then in the lists.
	 */
	private void bond(final boolean friend) {
		new AndroidWorker(activity) {
			public Object work() throws Exception {
				// Requires the application object to be a MainApp; the cast fails otherwise.
				BondManager bondManager = ((MainApp) activity.getApplicationContext()).getCoordinator().getBondManager();
				if (friend) {
					bondManager.putFriend(user);
				} else {
					bondManager.putBlock(user);
				}
				return null;
			}
			public void show(Object result) {
				if (listener != null) {
					if (friend) {
						listener.onAddFriend(user);
					} else {
						listener.onAddBlock(user);
					}
				}
				// The dialog closes once the server call has finished, whether or not a listener
				// is set.
				dismiss();
			}
		}.start();
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}
}
