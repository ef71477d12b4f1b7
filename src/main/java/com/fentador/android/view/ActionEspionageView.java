/*
 * Shows an espionage order panel for a chosen entity. The player picks one of the espionage kinds
 * the current entity can afford, and the choice goes to a listener. setup must run once first: it
 * stores the Director, builds the spinner adapter and the parallel espionageRequests list, and
 * wires the buttons. display then refills both lists for the target and shows the panel. Either
 * button hands the entity index and the choice to the listener and then hides the panel.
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
import com.fentador.core.model.action.EspionageAction;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.world.Espionage;

import java.util.ArrayList;
import java.util.List;

public class ActionEspionageView extends LinearLayout {

    private Director director;

    private OnActionEspionageListener listener;

    /**
     * Index of the target in the world's entity list, set by display and passed back to the
     * listener by either button.
     */
    private int entity;

    /**
     * Holds the Espionage values in the same order as the adapter's labels, so a spinner position
     * maps straight to its value.
     */
    private List<Espionage> espionageRequests;

    private ArrayAdapter<CharSequence> espionageAdapter;

    public interface OnActionEspionageListener {

        /**
         * confirm is true for OK with the chosen espionage, and false for cancel with espionage
         * null.
         */
        void onActionEspionage(int entity, boolean confirm, Espionage espionage);
    }

    public ActionEspionageView(Context context) {
        super(context);
    }

    public ActionEspionageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setup(Director director, final SoundPlayer soundPlayer) {
        this.director = director;

        Spinner espionageSpinner = (Spinner) findViewById(R.id.game_espionage_option);
        final Spinner espionageS = espionageSpinner;
        espionageAdapter = new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.simple_spinner_item);
        espionageRequests = new ArrayList<Espionage>();

        espionageSpinner.setAdapter(espionageAdapter);
        espionageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent, View view,
                    int pos, long id) {

                // The spinner position can index espionageRequests directly because display adds
                // each label and its value at the same position.
                Espionage espionage = espionageRequests.get(espionageS.getSelectedItemPosition());
                int move = EspionageAction.getMoves(espionage);
                // The move cost is negated before formatting, so the text shows it as a deduction.
                String cost = Texter.movesText(-move);
                TextView moveText = (TextView) findViewById(R.id.game_espionage_move_cost_text);
                moveText.setText(cost);

            }

            @Override
            public void onNothingSelected(AdapterView parent) {
                // Do nothing.
            }

        });

        Button okButton = (Button) findViewById(R.id.game_button_espionage_ok);
        okButton.setFocusable(false);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();

                // With no affordable espionage the list is empty and there is no valid position,
                // so nothing is confirmed.
                int position = espionageS.getSelectedItemPosition();
                if (position < 0 || position >= espionageRequests.size()) {
                    return;
                }
                Espionage espionage = espionageRequests.get(position);

                // listener is used without a null check, so setOnActionEspionageListener must be
                // called before the buttons can be pressed.
                listener.onActionEspionage(entity, true, espionage);
                setVisibility(View.GONE);
            }

        });

        Button cancelButton = (Button) findViewById(R.id.game_button_espionage_cancel);
        cancelButton.setFocusable(false);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();

                listener.onActionEspionage(entity, false, null);
                setVisibility(View.GONE);
            }

        });

        // Returning true consumes every touch on the panel, so touches on its background are not
        // passed on to views behind it.
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });

    }

    public void display(Entity toEntity) {

        if (toEntity != null) {

            // Set Espionage Spinner
            EntityList entities = director.getWorld().getEntityList();
            entity = entities.indexOf(toEntity);

            Spinner espionageSpinner = (Spinner) findViewById(R.id.game_espionage_option);
            // Both lists are cleared and refilled together so their positions stay paired.
            espionageAdapter.clear();
            espionageRequests.clear();

            int moves = director.getEntity().getMoves();
            long money = director.getEntity().getMoney();

            Espionage[] espionages = Espionage.values();
            for (int i = 0; i < espionages.length; i++) {
                Espionage espionage = espionages[i];
                // A kind is offered only if its move cost fits the current entity's moves and its
                // money cost fits its money; for example, with 2 moves left, a kind needing 3
                // moves is left out even if money suffices.
                if (EspionageAction.getMoves(espionage) <= moves
                        && EspionageAction.getMoney(director.getWorld(), espionage) <= money) {
                    espionageAdapter.add(espionage.toString());
                    espionageRequests.add(espionage);
                }
            }

            // Resets the choice to the first affordable entry. When nothing is affordable the list
            // is empty and OK returns without calling the listener.
            espionageSpinner.setSelection(0);

            // Setup View
            this.setVisibility(View.VISIBLE);
        } else {
            // A null target only hides the panel, leaving entity and both lists as they were.
            this.setVisibility(View.GONE);
        }
    }

    public OnActionEspionageListener getOnActionEspionageListener() {
        return listener;
    }

    public void setOnActionEspionageListener(OnActionEspionageListener listener) {
        this.listener = listener;
    }

}
