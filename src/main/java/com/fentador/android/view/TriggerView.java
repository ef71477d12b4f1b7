/*
 * A text view that describes a trigger event. An announcement shows a label and the event's own
 * text, an economy event a label and an info text chosen by the sign of its adjustment, and the
 * plague a fixed label and info text. Any other event, or null, hides the view, and setup hides it
 * at the start.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.model.event.AnnounceEvent;
import com.fentador.core.model.event.EconomyEvent;
import com.fentador.core.model.event.Event;
import com.fentador.core.model.event.PlagueEvent;

/**
 * Shows what a scenario's trigger caused: an announcement, an economic change or the plague.
 */
public class TriggerView extends TextView {

	public TriggerView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public TriggerView(Context context) {
		super(context);
	}

	public void setup() {
		setVisibility(View.GONE);
	}

	/**
	 * Shows the event; null hides the view.
	 */
	public void display(Event event) {
		String text = null;
		if (event instanceof AnnounceEvent) {
			text = getResources().getString(R.string.label_announcement) + "\n" + ((AnnounceEvent)event).getText();
		} else if (event instanceof EconomyEvent) {
			// A zero adjustment counts as an upturn; -5 gives the downturn texts.
			boolean upturn = ((EconomyEvent)event).getAdjustment() >= 0;
			text = getResources().getString(upturn ? R.string.label_economic_upturn : R.string.label_economic_downturn)
				+ "\n" + getResources().getString(upturn ? R.string.text_economic_upturn_info : R.string.text_economic_downturn_info);
		} else if (event instanceof PlagueEvent) {
			text = getResources().getString(R.string.label_plague) + "\n" + getResources().getString(R.string.text_plague_info);
		}
		// text stays null for null and for any other event type, because instanceof is false for
		// null.
		if (text != null) {
			setText(text);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}
}
