/*
 * Shows a move order panel for sending military from one province to another, optionally with the
 * ruler. setup stores the Director, shows the fixed move cost and wires the buttons. display
 * records both province indexes, decides whether a shipping cost applies, limits the seekbar to
 * the units that can be moved and resets the ruler checkbox. Shipping applies only when the target
 * is not a neighbor of the source; then both the cost label and the seekbar limit depend on the
 * current entity's money. OK passes the chosen unit count and ruler flag to the listener, cancel
 * passes 0 and false, and both hide the panel.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.control.Texter;
import com.fentador.core.model.action.MoveAction;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;

public class ActionMoveView extends LinearLayout {

    private Director director;

    private OnActionMoveListener listener;

    /**
     * Indexes in the world's province list, set by display and passed back to the listener by
     * either button.
     */
    private int source;

    private int target;

    public interface OnActionMoveListener {

        /**
         * military is the seekbar progress and ruler is the checkbox state on confirm; cancel
         * sends 0 and false.
         */
        void onActionMove(int source, int target, boolean confirm, int military, boolean ruler);
    }

    public ActionMoveView(Context context) {
        super(context);
    }

    public ActionMoveView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setup(Director director, final SoundPlayer soundPlayer) {
        this.director = director;

        // Setup Cost
        String cost = Texter.movesText(-MoveAction.MOVES);
        TextView moveText = (TextView) findViewById(R.id.game_move_move_cost_text);
        moveText.setText(cost);

        Button okButton = (Button) findViewById(R.id.game_button_move_ok);
        okButton.setFocusable(false);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();

                CheckBox ruler = (CheckBox) findViewById(R.id.game_move_ruler_checkbox);
                boolean isRuler = ruler.isChecked();

                SeekBar seekbar = (SeekBar) findViewById(R.id.game_move_units_seekbar);
                int military = seekbar.getProgress();

                // listener is used without a null check, so setOnActionMoveListener must be called
                // before the buttons can be pressed.
                listener.onActionMove(source, target, true, military, isRuler);
                setVisibility(View.GONE);
            }

        });

        Button cancelButton = (Button) findViewById(R.id.game_button_move_cancel);
        cancelButton.setFocusable(false);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();

                listener.onActionMove(source, target, false, 0, false);
                setVisibility(View.GONE);
            }

        });

        // Returning true consumes every touch on the panel, so touches on its background do not
        // reach views behind it.
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });

    }

    public void display(final Province fromProvince, final Province toProvince) {

        if (fromProvince != null && toProvince != null) {

            // Identify Source and Target
            ProvinceList provinces = director.getWorld().getProvinceList();
            source = provinces.indexOf(fromProvince);
            target = provinces.indexOf(toProvince);

            // Cost
            TextView shippingText = (TextView) findViewById(R.id.game_move_units_cost_text);
            // The shipping cost line is shown only when the target is not a neighbor of the
            // source.
            if (!fromProvince.getNeighbors().contains(toProvince)) {
                shippingText.setVisibility(View.VISIBLE);
            } else {
                shippingText.setVisibility(View.GONE);
            }

            // Set Move Units Seekbar
            SeekBar seekbar = (SeekBar) findViewById(R.id.game_move_units_seekbar);
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
                    int military = seekbar.getProgress();

                    TextView unitCountTextView = (TextView) findViewById(R.id.game_move_units_count_text);
                    unitCountTextView.setText(getResources().getString(R.string.label_units) + ": "
                            + military);

                    // The cost label is updated only for non-neighbor targets; for neighbors it
                    // stays hidden and is left unchanged.
                    if (!fromProvince.getNeighbors().contains(toProvince)) {
                        long cost = director.getWorld().getMarket().getShippingCost(military);
                        TextView unitCostTextView = (TextView) findViewById(R.id.game_move_units_cost_text);
                        unitCostTextView.setText(getResources().getString(
                                R.string.label_cost_shipping)
                                + ": "
                                + Texter.moneyText(cost));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {
                }

            });

            int sourceMilitary = fromProvince.getMilitary();

            if (!fromProvince.getNeighbors().contains(toProvince)) {
                // If shipping all of the source's military costs more than the entity's money, the
                // max drops to the shipment that money buys. For example, 100 units whose shipping
                // exceeds the balance are cut to getShipment(money). Moves to a neighbor keep the
                // full military.
                long cost = director.getWorld().getMarket().getShippingCost(sourceMilitary);
                long money = director.getEntity().getMoney();
                if (money < cost) {
                    sourceMilitary = director.getWorld().getMarket().getShipment(money);
                }
            }

            // The listener is already set, so these calls refresh the count and cost labels. The
            // start is half the max by integer division, for example 7 for a max of 15.
            seekbar.setMax(sourceMilitary);
            seekbar.setProgress(sourceMilitary / 2);

            // Set Ruler Checkbox
            LinearLayout rulerCheckboxPanel = (LinearLayout) findViewById(R.id.game_move_ruler_panel);

            // The ruler option is shown only when the source province has a ruler.
            if (fromProvince.hasRuler() == true) {
                rulerCheckboxPanel.setVisibility(View.VISIBLE);
            } else {
                rulerCheckboxPanel.setVisibility(View.GONE);
            }

            CheckBox ruler = (CheckBox) findViewById(R.id.game_move_ruler_checkbox);
            // Unchecked on each display so an earlier choice does not carry over; when the panel
            // is hidden, OK therefore sends false.
            ruler.setChecked(false);

            // Setup View
            this.setVisibility(View.VISIBLE);

        } else {
            this.setVisibility(View.GONE);
        }
    }

    public OnActionMoveListener getOnActionMoveListener() {
        return listener;
    }

    public void setOnActionMoveListener(OnActionMoveListener listener) {
        this.listener = listener;
    }

}
