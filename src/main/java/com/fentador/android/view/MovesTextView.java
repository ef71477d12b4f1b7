/*
 * A text view for the moves count; setMoves writes the localized moves label, a colon and the
 * number, so 3 moves shows the label followed by ": 3".
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentador.androidlib.R;

/**
 * Shows the moves the player has left this turn.
 */
public class MovesTextView extends TextView {

	public MovesTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public MovesTextView(Context context) {
		super(context);
	}

	public void setMoves(int moves) {
		setText(getResources().getString(R.string.label_legend_moves) + ": " + moves);
	}
}
