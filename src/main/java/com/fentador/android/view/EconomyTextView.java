/*
 * A text view whose setEconomy() turns an economy level into display text through
 * Texter.economyText() and shows it.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentador.core.control.Texter;

/**
 * Shows a province's economy.
 */
public class EconomyTextView extends TextView {

	public EconomyTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public EconomyTextView(Context context) {
		super(context);
	}

	public void setEconomy(int economy) {
		setText(Texter.economyText(economy));
	}
}
