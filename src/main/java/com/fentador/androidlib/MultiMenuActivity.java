/*
 * Shows the multiplayer menu and runs sign in, registration and sign out through the user manager.
 * update shows the signed-out panel or the signed-in panel from the current account. It runs on
 * every resume and after every finished Task, so the panels follow the sign-in state. Sign in and
 * register each open a dialog whose button starts a Task that calls the server. The other buttons
 * open the games list, mail, the standings or the forums.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.android.control.Configuration;
import com.fentador.android.control.Settings;
import com.fentador.android.view.AndroidWorker;
import com.fentador.core.control.Coordinator;
import com.elvovex.lib.role.user.control.UserManager;
import com.elvovex.lib.role.user.model.Account;

/**
 * The multiplayer menu: sign in or register, then the games, mail, standings and sign out.
 */
public class MultiMenuActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Settings.isFullScreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_multi_menu);
		((TextView)findViewById(R.id.title_text)).setText(R.string.label_multiplayer);

		findViewById(R.id.menu_button_login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A new dialog is made on each tap; its fields are read only when its own button
				// is pressed.
				final Dialog dialog = dialog(R.layout.dialog_login);
				dialog.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The inputs are read and trimmed before the Task starts, and are kept as
						// finals for its work step.
						final String username = text(dialog, R.id.input_username);
						final String password = text(dialog, R.id.input_password);
						new Task(dialog) {
							public Object work() throws Exception {
								getUserManager().login(username, password);
								return null;
							}
						}.start();
					}
				});
			}
		});
		findViewById(R.id.menu_button_register).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final Dialog dialog = dialog(R.layout.dialog_register);
				dialog.findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						final String username = text(dialog, R.id.input_username);
						final String password = text(dialog, R.id.input_password);
						final String email = text(dialog, R.id.input_email);
						new Task(dialog) {
							public Object work() throws Exception {
								// Creating and signing in happen in one work step, so a new
								// account ends up signed in; if create throws, login is not tried.
								getUserManager().create(username, password, email);
								getUserManager().login(username, password);
								return null;
							}
						}.start();
					}
				});
			}
		});
		findViewById(R.id.menu_button_games).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(MultiMenuActivity.this, MultiJoinActivity.class));
			}
		});
		findViewById(R.id.button_mail).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(MultiMenuActivity.this, MultiMailActivity.class));
			}
		});
		findViewById(R.id.menu_button_standings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(MultiMenuActivity.this, MultiStatsActivity.class);
				// The standings screen is told to show the overall score statistic, under a key
				// built from the package name.
				intent.putExtra(MultiMenuActivity.class.getPackage().getName() + ".Manager", Coordinator.STAT_SCORE_OVERALL);
				startActivity(intent);
			}
		});
		findViewById(R.id.menu_button_logout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// With no dialog, show only refreshes the panels once the sign out returns.
				new Task(null) {
					public Object work() throws Exception {
						getUserManager().logout();
						return null;
					}
				}.start();
			}
		});
		findViewById(R.id.menu_button_forums).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Hands the forum address to whichever app handles a view intent, usually a
				// browser.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getForumsURL())));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here keeps the panels right after a sign in or sign out done on another
		// screen.
		update();
	}

	private UserManager getUserManager() {
		return ((MainApp)getApplicationContext()).getCoordinator().getUserManager();
	}

	/**
	 * Shows the panel for signing in, or the one for a signed in user.
	 */
	private void update() {
		Account account = getUserManager().getAccount();
		// The two visibilities are always opposite, so exactly one panel shows.
		findViewById(R.id.menu_panel_signed_out).setVisibility(account == null ? View.VISIBLE : View.GONE);
		findViewById(R.id.menu_panel_signed_in).setVisibility(account == null ? View.GONE : View.VISIBLE);
		if (account != null) {
			((TextView)findViewById(R.id.label_username)).setText(getString(R.string.label_username) + ": " + account.getUsername());
		}
	}

	/**
	 * The dialog is shown before it is returned, so the caller can look up views in its content at
	 * once.
	 */
	private Dialog dialog(int layout) {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		// Trimming means a field holding only spaces gives an empty string.
		return ((EditText)dialog.findViewById(id)).getText().toString().trim();
	}

	/**
	 * A call to the server; on success the dialog (if any) closes and the menu shows the new state.
	 */
	private abstract class Task extends AndroidWorker {
		/**
		 * Null for sign out, which opens no dialog.
		 */
		private final Dialog dialog;

		Task(Dialog dialog) {
			super(MultiMenuActivity.this);
			this.dialog = dialog;
		}

		@Override
		public void show(Object result) {
			// A null dialog is skipped, so the same show serves both the dialog tasks and sign
			// out.
			if (dialog != null) {
				dialog.dismiss();
			}
			update();
		}
	}

	public void onClickBack(View target) {
		finish();
	}
}
