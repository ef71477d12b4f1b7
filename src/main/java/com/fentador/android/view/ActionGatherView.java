/*
 * Shows a gather order panel for one province. The player chooses an amount of money on a seekbar
 * and sees the estimated military it would rally. setup stores the Director, shows the fixed move
 * cost and wires the buttons. display records the province index, installs the seekbar listener
 * and sets its range from the current entity's money. OK reads the seekbar progress as the money
 * amount and passes it to the listener with the province index, cancel passes zero, and both hide
 * the panel.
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
import com.fentador.core.model.action.GatherAction;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;

public class ActionGatherView extends LinearLayout {

    private Director director;

    private OnActionGatherListener listener;

    /**
     * Index of the province in the world's province list, set by display and used by both the
     * seekbar listener and the buttons.
     */
    private int source;

    public interface OnActionGatherListener {

        /**
         * money is the seekbar progress on confirm and 0 on cancel.
         */
        void onActionGather(int province, boolean confirm, long money);
    }

    public ActionGatherView(Context context) {
        super(context);
    }

    public ActionGatherView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setup(Director director, final SoundPlayer soundPlayer) {
        this.director = director;

        // Setup Cost
        String cost = Texter.movesText(-GatherAction.MOVES);
        TextView moveText = (TextView) findViewById(R.id.game_gather_move_cost_text);
        moveText.setText(cost);

        Button okButton = (Button) findViewById(R.id.game_button_gather_ok);
        okButton.setFocusable(false);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();

                SeekBar seekbar = (SeekBar) findViewById(R.id.game_gather_money_seekbar);
                // Progress runs from 0 to the max set in display, so this money never exceeds the
                // entity's money as read at display time.
                long money = seekbar.getProgress();

                // listener is used without a null check, so setOnActionGatherListener must be
                // called before the buttons can be pressed.
                listener.onActionGather(source, true, money);
                setVisibility(View.GONE);
            }

        });

        Button cancelButton = (Button) findViewById(R.id.game_button_gather_cancel);
        cancelButton.setFocusable(false);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();

                listener.onActionGather(source, false, 0);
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

    public void display(Province province) {

        if (province != null) {

            // Set Gather Seekbar
            ProvinceList provinces = director.getWorld().getProvinceList();
            source = provinces.indexOf(province);

            SeekBar seekbar = (SeekBar) findViewById(R.id.game_gather_money_seekbar);
            // The listener is set before setMax and setProgress below, so the changes those calls
            // make refresh the unit and cost labels for this province.
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
                    long money = seekbar.getProgress();

                    ProvinceList provinces = director.getWorld().getProvinceList();
                    // Looks the province up again by the stored index instead of capturing it, so
                    // the estimate always uses the province from the latest display call.
                    Province toProvince = provinces.get(source);
                    int military = GatherAction.getEstimatedMilitary(director.getWorld(), toProvince,
                            money);

                    TextView unitCountTextView = (TextView) findViewById(R.id.game_gather_units_count_text);
                    unitCountTextView.setText(getResources().getString(R.string.label_units) + ": "
                            + Texter.militaryText(military));

                    TextView unitCostTextView = (TextView) findViewById(R.id.game_gather_units_cost_text);
                    unitCostTextView.setText(getResources().getString(R.string.label_cost_rallying)
                            + ": " + Texter.moneyText(money));

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            });

            long sourceMoney = director.getEntity().getMoney();
            // The seekbar maximum is the money available, since progress is later read as money.
            final int maxMoney = (int) Math.min(sourceMoney, Integer.MAX_VALUE);

            seekbar.setMax(maxMoney);
            seekbar.setProgress(maxMoney / 2);

            // Setup View
            this.setVisibility(View.VISIBLE);
        } else {
            // A null province hides the panel and keeps the previous source index.
            this.setVisibility(View.GONE);
        }
    }

    public OnActionGatherListener getOnActionGatherListener() {
        return listener;
    }

    public void setOnActionGatherListener(OnActionGatherListener listener) {
        this.listener = listener;
    }

}
