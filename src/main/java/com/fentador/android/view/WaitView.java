package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Texter;
import com.elvovex.lib.base.type.DateTime;

/**
 * Counts down to the next turn while the player waits for the others.
 */
public class WaitView extends LinearLayout implements Runnable {

	private DateTime nextTurn;

	public WaitView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public WaitView(Context context) {
		super(context);
	}

	/**
	 * Tells whether the turn may come early, when all players are done.
	 */
	public void setup(boolean updateEarly) {
		// The layout must hold the early updates label.
		findViewById(R.id.label_early_updates).setVisibility(updateEarly ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the time left until the next turn (local time); null hides the view.
	 */
	public void display(DateTime nextTurn) {
		this.nextTurn = nextTurn;
		// Drops any pending tick, so repeated display calls never leave two countdowns running.
		removeCallbacks(this);
		if (nextTurn != null) {
			setVisibility(View.VISIBLE);
			// Shows the time left at once instead of a second later.
			run();
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the time left, once a second.
	 */
	public void run() {
		if (nextTurn != null) {
			// Once the deadline has passed the time left stays at 0 rather than going negative.
			long left = Math.max(0, nextTurn.getTimestamp() - System.currentTimeMillis());
			((TextView)findViewById(R.id.label_time_left)).setText(getResources().getString(R.string.label_time_left) + ": " + Texter.timeLeftText(left));
			// Reschedules itself until display(null) sets nextTurn to null.
			postDelayed(this, 1000);
		}
	}
}
