/*
 * A panel that shows the tutorial's text. setup creates the Tutorial, listens to its steps and
 * sends BUTTON to it when the panel's button is tapped. Each step calls onStep with a string
 * resource ID, and the panel shows that text or hides itself.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.android.control.Tutorial;
import com.fentador.androidlib.R;

/**
 * Shows the tutorial's current text; its button goes on where the text asks for nothing else.
 */
public class TutorialView extends LinearLayout implements Tutorial.OnStepListener {

	private Tutorial tutorial;

	public TutorialView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public TutorialView(Context context) {
		super(context);
	}

	public void setup(boolean active) {
		tutorial = new Tutorial(active);
		tutorial.setOnStepListener(this);
		((Button)findViewById(R.id.game_view_tutorial_button)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tutorial.handle(Tutorial.BUTTON);
			}
		});
		// Applies the tutorial's current text right away instead of waiting for a step.
		onStep(tutorial.getText());
	}

	public Tutorial tutorial() {
		return tutorial;
	}

	@Override
	public void onStep(int text) {
		// 0 stands for no text, so the panel hides.
		if (text != 0) {
			((TextView)findViewById(R.id.game_view_tutorial_text)).setText(text);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	public void cleanup() {
		// Detaches the listener so that later steps no longer reach this view.
		tutorial.setOnStepListener(null);
	}
}
