/*
 * Shows and edits the current player's tax rate and military and economy spending, together with
 * projected per-turn changes. Each of the three IncDecView controls writes its new value to the
 * player's entity. updateAction then either updates the pending AdjustAction or enters a new one
 * through the director, and updateView recomputes the projections from the world's market. As a
 * director listener, handleState refreshes the stat labels and resets the controls from the entity
 * whenever the director enters the INPUT state. setup must run before any of this, and cleanup
 * unregisters the listener and detaches the controls.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.control.Texter;
import com.fentador.core.model.World;
import com.fentador.core.model.action.Action;
import com.fentador.core.model.action.ActionList;
import com.fentador.core.model.action.AdjustAction;
import com.fentador.core.model.event.Event;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Market;

import java.text.DecimalFormat;

public class AdjustView extends LinearLayout implements Director.DirectorListener {

	/**
	 * Locals.
	 */
	private Director director;
	private IncDecView taxRateIncDec;
	private IncDecView militarySpendingIncDec;
	private IncDecView economySpendingIncDec;
	/**
	 * Formats the projected percentages to one decimal place.
	 */
	private DecimalFormat formatter = new DecimalFormat("0.0");

	public AdjustView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public AdjustView(Context context) {
		super(context);
	}
	
	/**
	 * itemResource and flagResource are not used here; the director listener is registered last,
	 * after all three controls exist.
	 */
	public void setup(final Director director, ItemResource itemResource, FlagResource flagResource, final SoundPlayer soundPlayer) {
		// save reference to model
		this.director = director;

		// tax rate
		taxRateIncDec = (IncDecView)this.findViewById(R.id.inc_dec_tax_rate);
		// The entity is changed before updateAction so the action copies the new value.
		taxRateIncDec.setOnChangeListener(new IncDecView.OnChangeListener() {
			public void onValueChanged(int value) {
				// play sound
				soundPlayer.playButtonClick();

				// update entity
				director.getEntity().setTaxRate(value);
				
				// update action
				updateAction();
			}
		});
		// All three controls run from 0 to 100 and display as percentages.
		taxRateIncDec.setMinValue(0);
		taxRateIncDec.setMaxValue(100);
		taxRateIncDec.setDisplayType(IncDecView.DisplayType.PERCENT);

		// military spending
		militarySpendingIncDec = (IncDecView) this.findViewById(R.id.inc_dec_spending_military);
		militarySpendingIncDec.setOnChangeListener(new IncDecView.OnChangeListener() {
			public void onValueChanged(int value) {
				// play sound
				soundPlayer.playButtonClick();

				// update entity
				director.getEntity().setSpendingMilitary(value);
				
				// update action
				updateAction();
			}
		});
		militarySpendingIncDec.setMinValue(0);
		militarySpendingIncDec.setMaxValue(100);
		militarySpendingIncDec.setDisplayType(IncDecView.DisplayType.PERCENT);

		// economy spending
		economySpendingIncDec = (IncDecView)this.findViewById(R.id.inc_dec_spending_economy);
		economySpendingIncDec.setOnChangeListener(new IncDecView.OnChangeListener() {
			public void onValueChanged(int value) {
				// play sound
				soundPlayer.playButtonClick();

				// update entity
				director.getEntity().setSpendingEconomy(value);

				// update action
				updateAction();
			}
		});
		economySpendingIncDec.setMinValue(0);
		economySpendingIncDec.setMaxValue(100);
		economySpendingIncDec.setDisplayType(IncDecView.DisplayType.PERCENT);

		// register as director listener
		director.addDirectorListener(this);
	}
	
	/**
	 * The first AdjustAction the director lists is updated in place with all three current values,
	 * and a new one is entered only when the director lists none.
	 */
	private void updateAction() {
		Entity entity = director.getEntity();
		ActionList list = director.actions(AdjustAction.class);

		if (list.size() > 0) {
			AdjustAction action = (AdjustAction)list.get(0);
			action.setTaxRate(entity.getTaxRate());
			action.setSpendingEconomy(entity.getSpendingEconomy());
			action.setSpendingMilitary(entity.getSpendingMilitary());
		} else {
			director.enterAdjust(entity.getTaxRate(), entity.getSpendingEconomy(), entity.getSpendingMilitary());
		}
		
		// Projections are refreshed after every change so the labels follow the new settings.
		updateView();
	}
	
	/**
	 * Acts only on the INPUT state; other states leave the labels as they are.
	 */
	public void handleState(Director.State state) {
		// are we in input state
		if (state == Director.State.INPUT) {
			// get world
			World world = director.getWorld();

			// get entity
			Entity entity = director.getEntity();

			// adjust labels
			((TextView)findViewById(R.id.label_morale)).setText(entity.getMorale() + "%");
			((TextView)findViewById(R.id.label_economy)).setText(" " + Texter.economyText(world.getProduction(entity)));
			((TextView)findViewById(R.id.label_population)).setText(" " + Texter.populationText(world.getPopulation(entity)));
			((TextView)findViewById(R.id.label_military)).setText(Texter.militaryText(world.getMilitary(entity)));
			
			// The controls are reset from the entity so they show its stored values at the start
			// of input.
			taxRateIncDec.setValue(entity.getTaxRate());
			militarySpendingIncDec.setValue(entity.getSpendingMilitary());
			economySpendingIncDec.setValue(entity.getSpendingEconomy());
			
			updateView();
		}
	}

	public void handleEvent(Event event, boolean view) {
		// not used
	}
	
	public void handleEvents(EventList events) {
		// not used
	}

	/**
	 * Actions, events and undo need no handling here because the view refreshes only on state
	 * changes and on its own control changes.
	 */
	public void handleAction(Action action) {
		// not used
	}

	public void handleActionUndo() {
		// not used
	}
	
	/**
	 * Computes each projected per-turn change from the market using the entity's current settings;
	 * economy and population both depend on economy spending.
	 */
	private void updateView() {
		// get world
		World world = director.getWorld();

		// get entity
		Entity entity = director.getEntity();

		// market reference
		Market market = world.getMarket();
		
		// turn label
		String turnLabel = getResources().getString(R.string.label_turn);
		
		// calculate + display morale increase
		int moraleIncrease = market.getMoraleChange(entity.getTaxRate());
		// A zero change leaves the label empty.
		String moraleIncreaseStr = "";
		if (moraleIncrease != 0) {
			// Only positive values get a plus sign; negative ones already carry a minus.
			moraleIncreaseStr = (moraleIncrease > 0 ? "+" : "") + moraleIncrease + "% / " + turnLabel;
		}
		((TextView)findViewById(R.id.label_morale_increase)).setText(moraleIncreaseStr);

		// run calc + display economy increase
		float economyIncrease = (market.getEconomyIncrease(entity.getSpendingEconomy()) - 1) * 100;
		// The market returns a growth factor, which is turned into a percentage: for example, a
		// factor of 1.025 gives 2.5, shown as +2.5% followed by the turn label.
		String economyIncreaseStr = "";
		if (economyIncrease != 0) {
			economyIncreaseStr = (economyIncrease > 0 ? "+" : "") + formatter.format(economyIncrease) + "% / " + turnLabel;
		}
		((TextView)findViewById(R.id.label_economy_increase)).setText(economyIncreaseStr);
		
		// run calc + display population increase
		float populationIncrease = (market.getPopulationIncrease(entity.getSpendingEconomy()) - 1) * 100;
		String populationIncreaseStr = "";
		if (populationIncrease != 0) {
			populationIncreaseStr = (populationIncrease > 0 ? "+" : "") + formatter.format(populationIncrease) + "% / " + turnLabel;
		}
		((TextView)findViewById(R.id.label_population_increase)).setText(populationIncreaseStr);
		
		// run calc + display military increase
		float militaryIncrease = (market.getMilitaryIncrease(entity.getSpendingMilitary()) - 1) * 100;
		String militaryIncreaseStr = "";
		if (militaryIncrease != 0) {
			militaryIncreaseStr = (militaryIncrease > 0 ? "+" : "") + formatter.format(militaryIncrease) + "% / " + turnLabel;
		}
		((TextView)findViewById(R.id.label_military_increase)).setText(militaryIncreaseStr);
	}

	/**
	 * After cleanup the control fields are null, so setup must run again before the view is
	 * reused.
	 */
	public void cleanup() {
		// unregister as director listener
		director.removeDirectorListener(this);

		// clean up listeners
		taxRateIncDec.setOnChangeListener(null);
		taxRateIncDec = null;

		militarySpendingIncDec.setOnChangeListener(null);
		militarySpendingIncDec = null;

		economySpendingIncDec.setOnChangeListener(null);
		economySpendingIncDec = null;
	}
}
