/*
 * Holds an int value between minValue and maxValue (0 and 100 unless set) and shows it in a label,
 * as a percent when the display type is PERCENT. The buttons are wired in onFinishInflate() and
 * move the value by one through change(), which clamps it and notifies the listener. setValue()
 * neither clamps nor notifies. It enables each button only while the value can still move that
 * way.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.androidlib.R;

/**
 * A value between a minimum and a maximum, with buttons to decrease and increase it by one.
 */
public class IncDecView extends LinearLayout {

	/**
	 * How the value is shown.
	 */
	public enum DisplayType {
		/**
		 * The only type; a null display type shows the bare number.
		 */
		PERCENT
	}

	public interface OnChangeListener {
		public void onValueChanged(int value);
	}

	private int value;
	private int minValue;
	private int maxValue = 100;
	private DisplayType displayType;
	private OnChangeListener listener;

	public IncDecView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public IncDecView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Button)findViewById(R.id.button_dec)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				change(value - 1);
			}
		});
		((Button)findViewById(R.id.button_inc)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				change(value + 1);
			}
		});
	}

	/**
	 * A change by the player: kept within the bounds, and told to the listener.
	 */
	private void change(int newValue) {
		// Clamps the value: with bounds 0 and 100, 101 becomes 100 and -1 becomes 0.
		newValue = Math.max(minValue, Math.min(maxValue, newValue));
		// At a bound the clamped value equals the current one, so nothing is set and the listener
		// is not called.
		if (newValue != value) {
			setValue(newValue);
			if (listener != null) {
				listener.onValueChanged(value);
			}
		}
	}

	public void setValue(int value) {
		this.value = value;
		TextView label = (TextView)findViewById(R.id.label_value);
		label.setText(displayType == DisplayType.PERCENT ? value + "%" : String.valueOf(value));
		findViewById(R.id.button_dec).setEnabled(value > minValue);
		findViewById(R.id.button_inc).setEnabled(value < maxValue);
	}

	/**
	 * Changing a bound neither clamps the value again nor refreshes the buttons until the next
	 * setValue().
	 */
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setDisplayType(DisplayType displayType) {
		this.displayType = displayType;
		// Redraws the label in the new format.
		setValue(value);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}
}
