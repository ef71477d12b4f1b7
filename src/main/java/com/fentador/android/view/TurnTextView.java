/*
 * Shows the turn label and number, with the last turn added when setMaxTurn was given a positive
 * value.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentador.androidlib.R;

/**
 * Shows the turn, and the last turn when the game has one.
 */
public class TurnTextView extends TextView {

	public TurnTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public TurnTextView(Context context) {
		super(context);
	}

	private int maxTurn;

	public void setMaxTurn(int maxTurn) {
		this.maxTurn = maxTurn;
	}

	public void setTurn(int turn) {
		String text = getResources().getString(R.string.label_turn) + " " + turn;
		// With maxTurn 20, turn 5 ends in "5/20"; with 0 or less it ends in "5".
		setText(maxTurn > 0 ? text + "/" + maxTurn : text);
	}
}
