/*
 * Counts down to the turn deadline while the director is in the INPUT state and the world setup
 * has a next-turn time. setup must come first: it keeps the director and sound player, registers
 * as director listener and hides the view. Each state change cancels the pending tick, and on
 * INPUT with a deadline run shows the time left and re-posts itself every second. cleanup
 * unregisters and stops the ticks.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.control.Director.State;
import com.fentador.core.control.Texter;
import com.fentador.core.model.action.Action;
import com.fentador.core.model.event.Event;
import com.fentador.core.model.event.EventList;
import com.elvovex.lib.base.type.DateTime;

/**
 * Counts down the time left to give the turn's orders, in games with a time limit; a sound tells
 * when one minute is left.
 */
public class NextTurnView extends TextView implements Director.DirectorListener, Runnable {

	/**
	 * Milliseconds left below which the warning icon and sound fire; 60000 is one minute.
	 */
	private static final long NOTIFY = 60000;

	private Director director;
	private SoundPlayer soundPlayer;
	private DateTime nextTurn;
	private boolean notified;

	public NextTurnView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public NextTurnView(Context context) {
		super(context);
	}

	public void setup(Director director, SoundPlayer soundPlayer) {
		this.director = director;
		this.soundPlayer = soundPlayer;
		director.addDirectorListener(this);
		setVisibility(View.GONE);
	}

	@Override
	public void handleState(State state) {
		// Cancels the tick from the previous state so that at most one loop is posted.
		removeCallbacks(this);
		nextTurn = null;
		if (state == State.INPUT && director.getWorld().getSetup().getNextTurn() != null) {
			// the server's time, moved to this device's clock
			nextTurn = director.getWorld().getSetup().getNextTurn().clone();
			// Shifts the deadline by the local clock minus the director's time; if the device is
			// 2000 ms ahead, the deadline moves 2000 ms later.
			nextTurn.addMilliseconds((int)(System.currentTimeMillis() - director.getTime()));
			notified = false;
			setCompoundDrawablesWithIntrinsicBounds(R.drawable.indicator_time, 0, 0, 0);
			setVisibility(View.VISIBLE);
			// Shows the time at once instead of leaving the view blank until the first tick.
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
			long left = Math.max(0, nextTurn.getTimestamp() - System.currentTimeMillis());
			setText(Texter.timeLeftText(left));
			// notified lets the sound play only once per INPUT state; handleState resets it to
			// false.
			if (left < NOTIFY && !notified) {
				notified = true;
				setCompoundDrawablesWithIntrinsicBounds(R.drawable.indicator_time_limit, 0, 0, 0);
				soundPlayer.playAudio(R.raw.audio_time_notify);
			}
			// Reschedules itself; the loop ends only through removeCallbacks in handleState or
			// cleanup, or once nextTurn is null.
			postDelayed(this, 1000);
		}
	}

	@Override
	public void handleEvent(Event event, boolean execute) {
		// not used
	}

	@Override
	public void handleEvents(EventList events) {
		// not used
	}

	@Override
	public void handleAction(Action action) {
		// not used
	}

	@Override
	public void handleActionUndo() {
		// not used
	}

	public void cleanup() {
		removeCallbacks(this);
		director.removeDirectorListener(this);
		director = null;
	}
}
