/*
 * Shows a panel with a spinner of diplomatic choices toward another entity. display() records the
 * recipient's index in the world's entity list and asks the current entity's diplomacy for its
 * relation to the recipient. It builds the choices as an entry that ends that relation, placed
 * first when the relation is cancelable, followed by one entry per DiplomacyRequest. OK maps the
 * spinner position back to ending the relation or to a request, and Cancel sends a refusal.
 * setup() must come first because display() uses the stored director.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.control.Texter;
import com.fentador.core.model.action.DiplomacyAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.talk.DiplomacyRequest;
import com.elvovex.lib.text.translate.Translator;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel for a diplomatic request to another entity; where the current relation can be ended, the
 * first choice ends it.
 */
public class ActionDiplomacyView extends LinearLayout {

	private Director director;
	private int entity;
	/**
	 * Tells whether the spinner's first entry ends the relation. display() sets it and the OK
	 * button reads it; when it is true, every request position is shifted by one.
	 */
	private boolean cancelable;
	private OnActionDiplomacyListener listener;

	public interface OnActionDiplomacyListener {
		public void onActionDiplomacy(int entity, boolean confirm, DiplomacyRequest request);
		public void onActionCancel(int entity, boolean confirm);
	}

	public ActionDiplomacyView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ActionDiplomacyView(Context context) {
		super(context);
	}

	public void setup(Director director, final SoundPlayer soundPlayer) {
		this.director = director;

		((TextView) findViewById(R.id.game_diplomacy_move_cost_text)).setText(Texter.movesText(-DiplomacyAction.MIN_MOVES));

		Button okButton = (Button) findViewById(R.id.game_button_diplomacy_ok);
		okButton.setFocusable(false);
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				int choice = ((Spinner) findViewById(R.id.game_diplomacy_request)).getSelectedItemPosition();
				// With cancelable true, position 0 ends the relation and position 2 maps to
				// DiplomacyRequest.values()[1]. With cancelable false, position 2 maps to
				// values()[2].
				if (cancelable && choice == 0) {
					listener.onActionCancel(entity, true);
				} else {
					listener.onActionDiplomacy(entity, true, DiplomacyRequest.values()[choice - (cancelable ? 1 : 0)]);
				}
				setVisibility(View.GONE);
			}
		});

		Button cancelButton = (Button) findViewById(R.id.game_button_diplomacy_cancel);
		cancelButton.setFocusable(false);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				// Cancel reports a null request through onActionDiplomacy and never through
				// onActionCancel, even when the relation is cancelable.
				listener.onActionDiplomacy(entity, false, null);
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

			// the choices: ending the current relation if it can be ended, then each request
			Relation relation = director.getEntity().getDiplomacy().getRelation(recipient);
			cancelable = relation.isCancelable();
			List<String> choices = new ArrayList<String>();
			if (cancelable) {
				// The ending entry reads as the cancel button's text, a colon, and the translated
				// name of the current relation.
				choices.add(getResources().getString(R.string.button_cancel_text) + ": " + Translator.getString(relation.geti18n()));
			}
			for (DiplomacyRequest request: DiplomacyRequest.values()) {
				choices.add(Translator.getString(request.getText()));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, choices);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner) findViewById(R.id.game_diplomacy_request)).setAdapter(adapter);

			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	public void setOnActionDiplomacyListener(OnActionDiplomacyListener listener) {
		this.listener = listener;
	}
}
