package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the name of the selected province.
 */
public class ProvinceTextView extends TextView {

	public ProvinceTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ProvinceTextView(Context context) {
		super(context);
	}

	/**
	 * Starts empty until a province is selected.
	 */
	public void setup() {
		// Clears any text from the layout.
		setText("");
	}

	public void setProvinceName(String name) {
		// Shown as given.
		setText(name);
	}
}
