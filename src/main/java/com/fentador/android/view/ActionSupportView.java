/*
 * Shows a panel where the player chooses an amount of money to give to another entity, and reports
 * it through OnActionSupportListener. setup runs once to store the director, show the fixed move
 * cost and wire the buttons. display records the recipient's index, rebinds the seek bar and caps
 * its range, then shows the panel. OK reports the seek bar position as the amount, Cancel reports
 * zero, and both hide the panel.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.control.Texter;
import com.fentador.core.model.action.SupportAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;

public class ActionSupportView extends LinearLayout {

	private Director director;
	private int entity;
	private OnActionSupportListener listener;
	
	public interface OnActionSupportListener {
		public void onActionSupport(int entity, boolean ok, long money);
	}
	
	public ActionSupportView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ActionSupportView(Context context) {
		super(context);
	}
	
	public void setup(Director director, final SoundPlayer soundPlayer) {
		this.director = director;
		
		TextView costText = (TextView)findViewById(R.id.game_support_move_cost_text);
		// The move cost is a constant, so its label is set once here; it is negated to read as a
		// deduction.
		costText.setText(Texter.movesText(-SupportAction.MOVES));
		
		// buttons
		Button okButton = (Button) findViewById(R.id.game_button_gather_ok);
		okButton.setFocusable(false);
		okButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// play sound
				soundPlayer.playButtonClick();

				// listener
				SeekBar moneySeekBar = (SeekBar)findViewById(R.id.game_support_money_seekbar);
				// The seek bar position is the money amount itself, between 0 and the maximum set
				// by display.
				long amount = moneySeekBar.getProgress();
				
				// listener
				listener.onActionSupport(entity, true, amount);
				// The listener must be set before either button is tapped, since it is called
				// without a null check.
				setVisibility(View.GONE);
			}
		});

		Button cancelButton = (Button) findViewById(R.id.game_button_gather_cancel);
		cancelButton.setFocusable(false);
		cancelButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// play sound
				soundPlayer.playButtonClick();

				// listener
				listener.onActionSupport(entity, false, 0);
				setVisibility(View.GONE);
			}
		});
		
		// prevent touch from leaking out...
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	public void display(Entity recipient) {
		if (recipient != null) {
			// get entity
			EntityList entityList = director.getWorld().getEntityList();
			entity = entityList.indexOf(recipient);
			
			// seekbar is used for selecting the amount of money...
	        final SeekBar moneySeekBar = (SeekBar)findViewById(R.id.game_support_money_seekbar);
	        // A new change listener replaces the old one on every display call; it rewrites the
	        // money label on each move of the bar.
	        moneySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					long money = seekBar.getProgress();
					
					TextView label = (TextView)findViewById(R.id.game_support_cost_text);
					String text = ActionSupportView.this.getResources().getString(R.string.label_money) + ": " + Texter.moneyText(money);
					label.setText(text);
				}
				public void onStartTrackingTouch(SeekBar arg0) { } // ignore
				public void onStopTrackingTouch(SeekBar arg0) { } // ignore
			});

			// set max money
			long entityMoney = director.getEntity().getMoney();
			// The range is the player's money capped at 40000, which also keeps the int cast in
			// range; for example, 25000 money gives a maximum of 25000 and 100000 money gives
			// 40000.
			long max = Math.min(40000, entityMoney);
	        moneySeekBar.setMax((int) max);
	        // Each display starts the amount at zero.
	        moneySeekBar.setProgress(0);
			
			// make visible!
			setVisibility(View.VISIBLE);
		} else {
			// hide...
			setVisibility(View.GONE);
		}
	}

	public OnActionSupportListener getOnActionSupportListener() {
		return listener;
	}
	
	public void setOnActionSupportListener(OnActionSupportListener listener) {
		this.listener = listener;
	}
}
