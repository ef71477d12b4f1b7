/*
 * Shows a panel where the player picks a sabotage to launch against another entity, and reports
 * the choice through OnActionSabotageListener. setup must run once first: it stores the director,
 * creates the spinner adapter and wires the spinner and both buttons. Each display call refills
 * the spinner with only the sabotages the current player can afford in moves and money, then shows
 * the panel. OK or Cancel reports the target index and choice to the listener and hides the panel.
 * sabotageAdapter and sabotageRequests are kept as parallel lists, so a spinner position is also
 * an index into sabotageRequests.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.control.Texter;
import com.fentador.core.model.action.SabotageAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.world.Sabotage;

import java.util.ArrayList;
import java.util.List;

public class ActionSabotageView extends LinearLayout {

	private Director director;
	private ArrayAdapter<CharSequence> sabotageAdapter;
	/**
	 * Holds the Sabotage values behind the spinner labels, at the same positions as in
	 * sabotageAdapter.
	 */
	private List<Sabotage> sabotageRequests;
	/**
	 * Index of the target in the world's entity list, set by display and passed back to the
	 * listener.
	 */
	private int entity;
	private OnActionSabotageListener listener;
	
	public interface OnActionSabotageListener {
		public void onActionSabotage(int entity, boolean ok, Sabotage option);
	}
	
	public ActionSabotageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ActionSabotageView(Context context) {
		super(context);
	}
	
	public void setup(Director director, final SoundPlayer soundPlayer) {
		this.director = director;
		
		// sabotage option
		final Spinner sabotageSpinner = (Spinner) findViewById(R.id.game_sabotage_option);
		sabotageAdapter = new ArrayAdapter<CharSequence>(this.getContext(), android.R.layout.simple_spinner_item);
		sabotageRequests = new ArrayList<Sabotage>();
		sabotageSpinner.setAdapter(sabotageAdapter);
		sabotageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View view, int pos, long id) {
				Sabotage sabotage = sabotageRequests.get(sabotageSpinner.getSelectedItemPosition());
				// The move cost is negated before formatting so it is shown as a deduction from
				// the player's moves.
				String text = Texter.movesText(- SabotageAction.getMoves(sabotage));
				((TextView)findViewById(R.id.game_sabotage_move_cost_text)).setText(text);
			}
			public void onNothingSelected(AdapterView arg0) {
				// ignore...
			}
		});

		// buttons
		Button okButton = (Button) findViewById(R.id.game_button_sabotage_ok);
		okButton.setFocusable(false);
		okButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// play sound
				soundPlayer.playButtonClick();

				// listener
				int pos = sabotageSpinner.getSelectedItemPosition();
				// An empty spinner reports a negative selected position.
				if (pos < 0) {
					return;
				}
				Sabotage sabotage = sabotageRequests.get(pos);
				// An empty option list (nothing affordable) leaves no position to look up, so the
				// tap is ignored above.
				listener.onActionSabotage(entity, true, sabotage);
				// The panel hides itself after reporting; the listener must be set before either
				// button is tapped, as it is called without a null check.
				setVisibility(View.GONE);
			}
		});

		Button cancelButton = (Button) findViewById(R.id.game_button_sabotage_cancel);
		cancelButton.setFocusable(false);
		cancelButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// play sound
				soundPlayer.playButtonClick();

				// listener
				listener.onActionSabotage(entity, false, null);
				setVisibility(View.GONE);
			}
		});
		
		// prevent touch from leaking out...
		setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes every touch on the panel so it does not reach views behind
			// it.
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	public void display(Entity enemy) {
		if (enemy != null) {
			// get entity
			EntityList entityList = director.getWorld().getEntityList();
			entity = entityList.indexOf(enemy);
			
			// adjust values...
	        final Spinner sabotageSpinner = (Spinner) findViewById(R.id.game_sabotage_option);

	        // Both lists are cleared together so the spinner positions keep matching
	        // sabotageRequests.
	        sabotageAdapter.clear();
			sabotageRequests.clear();
			int entityMoves = director.getEntity().getMoves();
			long entityMoney = director.getEntity().getMoney();

			// enumerate available sabotage actions...
			for (Sabotage sabotage : Sabotage.values()) {
				// check if we can afford this sabotage action
				if (SabotageAction.getMoves(sabotage) <= entityMoves && SabotageAction.getMoney(director.getWorld(), sabotage) <= entityMoney) {
					// Label and value are added at the same index; for example, if only the first
					// and third sabotages are affordable, spinner positions 0 and 1 map to those
					// two.
					sabotageAdapter.add(sabotage.toString());
					sabotageRequests.add(sabotage);
				}
			}
			
			// make sure to fix display
			sabotageSpinner.setSelection(0);
			
			// make visible!
			this.setVisibility(View.VISIBLE);
		} else {
			// hide...
			setVisibility(View.GONE);
		}
	}

	public OnActionSabotageListener getOnActionSabotageListener() {
		return listener;
	}
	
	public void setOnActionSabotageListener(OnActionSabotageListener listener) {
		this.listener = listener;
	}
}
