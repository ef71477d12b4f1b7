/*
 * Fills the turn's finance rows with money text and shows itself. setup() starts it hidden, and
 * display() with null hides it again.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Texter;
import com.fentador.core.model.player.Finances;

/**
 * Shows the player's income and expenses of the turn.
 */
public class EventIncomeView extends LinearLayout {

	public EventIncomeView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public EventIncomeView(Context context) {
		super(context);
	}

	public void setup() {
		setVisibility(View.GONE);
	}

	/**
	 * Shows the finances; null hides the view.
	 */
	public void display(Finances finances) {
		if (finances != null) {
			show(R.id.asset_treasury, finances.getTreasury());
			show(R.id.income_tax, finances.getIncomeTax());
			show(R.id.income_vassal, finances.getIncomeVassal());
			// Expenses go in negated: an investment spending of 30 is passed as -30, while income
			// and the treasury go in as they are.
			show(R.id.expense_investments, -finances.getExpenseInvestments());
			show(R.id.expense_upkeep, -finances.getExpenseUpkeep());
			show(R.id.expense_vassal, -finances.getExpenseVassal());
			show(R.id.result_total, finances.getTotal());
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * Each id must name a TextView inside this layout.
	 */
	private void show(int id, long money) {
		((TextView)findViewById(id)).setText(Texter.moneyText(money));
	}
}
