/*
 * A dialog without a title that holds a username field and two buttons; the taps go to the
 * listener's onAction and onCancel, and on action the caller reads the name with getUsername.
 */
package com.fentador.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.fentador.androidlib.R;

/**
 * Asks for the name of a user to add (as friend or as blocked).
 */
public class UserAddDialog extends Dialog {

	public interface OnActionListener {
		public void onAction();
		public void onCancel();
	}

	private OnActionListener listener;

	public UserAddDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_user_add);
		findViewById(R.id.button_action).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener must be set before a button is tapped, and the dialog does not
				// dismiss itself here.
				listener.onAction();
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onCancel();
			}
		});
	}

	public String getUsername() {
		// Leading and trailing spaces are removed, so "  abc " gives "abc".
		return ((EditText) findViewById(R.id.input_username)).getText().toString().trim();
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}
}
