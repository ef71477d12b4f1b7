/*
 * Shows a panel with a seek bar for choosing how many of a province's troops to disband. display()
 * records the province's index in the world's province list, sets the bar's range to run from 0 to
 * the province's military, resets the bar to 0, and keeps a count label up to date. OK sends the
 * bar's value to the listener, Cancel sends 0 with confirm false, and both hide the panel. setup()
 * must run first.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.control.Texter;
import com.fentador.core.model.action.DisbandAction;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;

/**
 * Panel for choosing how many of a province's troops to disband; it takes one move.
 */
public class ActionDisbandView extends LinearLayout {

	private Director director;
	private int province;
	private OnActionDisbandListener listener;

	public interface OnActionDisbandListener {
		public void onActionDisband(int province, boolean confirm, int military);
	}

	public ActionDisbandView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ActionDisbandView(Context context) {
		super(context);
	}

	public void setup(Director director, final SoundPlayer soundPlayer) {
		this.director = director;

		((TextView) findViewById(R.id.game_disband_move_cost_text)).setText(Texter.movesText(-DisbandAction.MOVES));

		Button okButton = (Button) findViewById(R.id.game_button_disband_ok);
		okButton.setFocusable(false);
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				// The bar's progress is the chosen number of troops, from 0 up to the maximum that
				// display() set.
				int military = ((SeekBar) findViewById(R.id.game_disband_units_seekbar)).getProgress();
				listener.onActionDisband(province, true, military);
				setVisibility(View.GONE);
			}
		});

		Button cancelButton = (Button) findViewById(R.id.game_button_disband_cancel);
		cancelButton.setFocusable(false);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				listener.onActionDisband(province, false, 0);
				setVisibility(View.GONE);
			}
		});

		// prevent touch from leaking out...
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	public void display(Province fromProvince) {
		if (fromProvince != null) {
			ProvinceList provinces = director.getWorld().getProvinceList();
			province = provinces.indexOf(fromProvince);

			SeekBar seekbar = (SeekBar) findViewById(R.id.game_disband_units_seekbar);
			// Each display() installs a new listener that rewrites the count label, for example as
			// the units label followed by ': 4' at progress 4.
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					TextView label = (TextView) findViewById(R.id.game_disband_units_count_text);
					label.setText(getResources().getString(R.string.label_units) + ": " + progress);
				}
				public void onStartTrackingTouch(SeekBar seekBar) { } // ignore
				public void onStopTrackingTouch(SeekBar seekBar) { } // ignore
			});
			// setMax comes before setProgress(0), so the range fits this province before the
			// reset. With 0 military the only possible value is 0, so OK disbands nothing.
			seekbar.setMax(fromProvince.getMilitary());
			seekbar.setProgress(0);

			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	public void setOnActionDisbandListener(OnActionDisbandListener listener) {
		this.listener = listener;
	}
}
