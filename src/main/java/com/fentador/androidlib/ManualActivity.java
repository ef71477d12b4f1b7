/*
 * An activity that shows the manual string as HTML in a text view. It has no title bar and is full
 * screen when the settings ask for it. The layout's back button calls onClickBack, which finishes
 * the activity.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentador.android.control.Settings;

/**
 * Shows the game's manual.
 */
public class ManualActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Must come before setContentView, or the window feature can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Settings.isFullScreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_manual);

		TextView textView = (TextView)findViewById(R.id.manual_text);
		// Newlines become br tags, since HTML rendering would otherwise fold them into spaces.
		textView.setText(Html.fromHtml(getString(R.string.app_manual).replace("\n", "<br>")));
	}

	public void onClickBack(View target) {
		finish();
	}
}
