package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.androidlib.R;

/**
 * A panel with a title and a text; tapping it closes it.
 */
public class InformationView extends LinearLayout {

	public InformationView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public InformationView(Context context) {
		super(context);
	}

	public void setup() {
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Closes when the finger lifts, not on press. Every event is consumed, so touches
				// never pass through.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setVisibility(View.GONE);
				}
				return true;
			}
		});
	}

	/**
	 * Shows the title and text; a null title hides the panel.
	 */
	public void display(String title, String text) {
		// Only the title decides whether the panel shows.
		if (title != null) {
			((TextView)findViewById(R.id.game_view_info_title)).setText(title);
			((TextView)findViewById(R.id.game_view_info_text)).setText(text);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	public void cleanup() {
		// Drops the touch listener, whose callback holds this view.
		setOnTouchListener(null);
	}
}
