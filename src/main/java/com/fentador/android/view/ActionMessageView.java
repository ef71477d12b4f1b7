/*
 * Shows a panel with a text field for writing a message to another entity. display() records the
 * recipient's index in the world's entity list and empties the field. OK sends the typed text to
 * the listener, Cancel sends null with confirm false, and both hide the panel. The move cost label
 * is set once in setup(), which must run before display().
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.control.Texter;
import com.fentador.core.model.action.MessageAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;

/**
 * Panel for writing a message to another entity; it takes one move.
 */
public class ActionMessageView extends LinearLayout {

	private Director director;
	/**
	 * The recipient's index in the world's entity list. display() sets it and both buttons report
	 * it.
	 */
	private int entity;
	private OnActionMessageListener listener;

	public interface OnActionMessageListener {
		public void onActionMessage(int entity, boolean confirm, String text);
	}

	public ActionMessageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ActionMessageView(Context context) {
		super(context);
	}

	public void setup(Director director, final SoundPlayer soundPlayer) {
		this.director = director;

		((TextView) findViewById(R.id.game_message_move_cost_text)).setText(Texter.movesText(-MessageAction.MOVES));

		Button okButton = (Button) findViewById(R.id.game_button_message_ok);
		okButton.setFocusable(false);
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				// An empty field is still sent, as an empty string with confirm true, because
				// nothing here rejects it.
				String text = ((EditText) findViewById(R.id.game_message_text_input)).getText().toString();
				listener.onActionMessage(entity, true, text);
				setVisibility(View.GONE);
			}
		});

		Button cancelButton = (Button) findViewById(R.id.game_button_message_cancel);
		cancelButton.setFocusable(false);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				listener.onActionMessage(entity, false, null);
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
			EntityList entityList = director.getWorld().getEntityList();
			entity = entityList.indexOf(recipient);
			((EditText) findViewById(R.id.game_message_text_input)).setText("");
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	public void setOnActionMessageListener(OnActionMessageListener listener) {
		this.listener = listener;
	}
}
