/*
 * A text view for an amount of money; setMoney formats the number through Texter.moneyText and
 * replaces whatever text the view showed before.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentador.core.control.Texter;

/**
 * Shows the player's money.
 */
public class MoneyTextView extends TextView {

	public MoneyTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public MoneyTextView(Context context) {
		super(context);
	}

	public void setMoney(long money) {
		setText(Texter.moneyText(money));
	}
}
