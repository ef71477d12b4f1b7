/*
 * A text view for a population count; setPopulation formats the number with Texter.populationText
 * and replaces the current text with it.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentador.core.control.Texter;

/**
 * Shows a province's population.
 */
public class PopulationTextView extends TextView {

	public PopulationTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public PopulationTextView(Context context) {
		super(context);
	}

	public void setPopulation(int population) {
		setText(Texter.populationText(population));
	}
}
