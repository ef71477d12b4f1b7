/*
 * Shows four settings as check boxes and saves each toggle at once to the preferences Settings
 * reads. onCreate reads each current value through Settings and passes it with its key to setup,
 * which shows it and stores later changes.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fentador.android.control.Settings;

/**
 * The settings screen: each check box stands for one setting that Settings reads.
 */
public class OptionActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Settings.isFullScreen(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_option);

		// This screen applies full screen only in onCreate, so a change here shows on screens
		// opened afterwards.
		setup(R.id.settings_full_screen, Settings.FULL_SCREEN, Settings.isFullScreen(this));
		setup(R.id.settings_play_audio, Settings.PLAY_AUDIO, Settings.isPlayAudio(this));
		setup(R.id.settings_play_music, Settings.PLAY_MUSIC, Settings.isPlayMusic(this));
		setup(R.id.settings_confirm_end_turn, Settings.CONFIRM_END_TURN, Settings.isConfirmEndTurn(this));
	}

	/**
	 * Shows the setting's value in its check box and stores each change.
	 */
	private void setup(int id, final String key, boolean value) {
		CheckBox checkBox = (CheckBox)findViewById(id);
		// The box is checked before the listener is attached, so showing the stored value does not
		// write it back.
		checkBox.setChecked(value);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				SharedPreferences.Editor editor = Settings.getPreferences(OptionActivity.this).edit();
				editor.putBoolean(key, checked);
				// commit writes each toggle to storage as it happens, so no save step is needed
				// before leaving.
				editor.commit();
			}
		});
	}

	public void onClickBack(View target) {
		finish();
	}
}
