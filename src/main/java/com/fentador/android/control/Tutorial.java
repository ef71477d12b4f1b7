package com.fentador.android.control;

import com.fentador.androidlib.R;

/**
 * The tutorial: a row of texts, each shown until the player does what it asks for. The game
 * reports what the player does through handle(); the tutorial view shows the current text.
 */
public class Tutorial {

	/**
	 * What the tutorial view does on a new step.
	 */
	public interface OnStepListener {
		public void onStep(int text);
	}

	/**
	 * The event that the tutorial view's button reports.
	 */
	public static final String BUTTON = "Button";

	/**
	 * Each step: its text and the event that ends it.
	 */
	private static final int[] TEXTS = {
		R.string.tutorial_intro, R.string.tutorial_map1, R.string.tutorial_map2, R.string.tutorial_map3, R.string.tutorial_map4,
		R.string.tutorial_panel1, R.string.tutorial_panel2, R.string.tutorial_panel3,
		R.string.tutorial_order, R.string.tutorial_move1, R.string.tutorial_move2, R.string.tutorial_move3,
		R.string.tutorial_recruit1, R.string.tutorial_recruit2, R.string.tutorial_next, R.string.tutorial_update,
		R.string.tutorial_turn, R.string.tutorial_events1, R.string.tutorial_events2, R.string.tutorial_events3,
		R.string.tutorial_income, R.string.tutorial_goal, R.string.tutorial_end
	};
	/**
	 * Needs exactly one event per text in TEXTS, in the same order, since step indexes both
	 * arrays.
	 */
	private static final String[] EVENTS = {
		BUTTON, "Drag", BUTTON, BUTTON, BUTTON,
		BUTTON, BUTTON, BUTTON,
		"Source", "Move", "Target", "MoveAction",
		"Recruit", "RecruitAction", "Next", "Turn",
		BUTTON, "Next", "Next", "Next",
		"Income", BUTTON, BUTTON
	};

	private boolean active;
	private int step;
	private OnStepListener listener;

	public Tutorial(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		// Past the last step the tutorial counts as done, which keeps step inside both arrays
		// wherever it is read.
		return active && (step < TEXTS.length);
	}

	/**
	 * @return The text of the current step, 0 once the tutorial is done or not active.
	 */
	public int getText() {
		return isActive() ? TEXTS[step] : 0;
	}

	/**
	 * Goes to the next step if the event is the one the current step waits for.
	 */
	public void handle(String event) {
		if (isActive() && EVENTS[step].equals(event)) {
			step++;
			if (listener != null) {
				// After the last step this passes 0, which tells the listener the tutorial is
				// over.
				listener.onStep(getText());
			}
		}
	}

	public void setOnStepListener(OnStepListener listener) {
		this.listener = listener;
	}
}
