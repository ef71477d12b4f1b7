package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fentador.core.control.Director;
import com.fentador.core.control.Director.State;
import com.fentador.core.model.action.Action;
import com.fentador.core.model.event.Event;
import com.fentador.core.model.event.EventList;

/**
 * Shows the mail indicator while the player has unread notices.
 */
public class NoticeIndicatorView extends ImageView implements Director.DirectorListener {

	private Director director;

	public NoticeIndicatorView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public NoticeIndicatorView(Context context) {
		super(context);
	}

	/**
	 * Registers with the director; cleanup() must unregister it.
	 */
	public void setup(Director director) {
		this.director = director;
		director.addDirectorListener(this);
	}

	@Override
	public void handleState(State state) {
		// Checked only on state changes, so reading a notice hides the indicator only at the next
		// state.
		setVisibility(director.hasNewNotices() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void handleEvent(Event event, boolean execute) {
		// notices change only with the state
	}

	@Override
	public void handleEvents(EventList events) {
		// notices change only with the state
	}

	@Override
	public void handleAction(Action action) {
		// reading a notice is no action
	}

	@Override
	public void handleActionUndo() {
		// reading a notice is no action
	}

	public void cleanup() {
		director.removeDirectorListener(this);
		director = null;
	}
}
