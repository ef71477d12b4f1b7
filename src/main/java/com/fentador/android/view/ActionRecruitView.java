/*
 * Shows a recruit order panel where the player picks a number of units on a seekbar and sees the
 * recruiting cost. setup stores the Director, shows the fixed move cost and wires the buttons.
 * display records the province index, installs the seekbar listener and sets its range from the
 * market's recruit limit. OK passes the chosen unit count to the listener with the province index,
 * cancel passes 0, and both hide the panel.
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
import com.fentador.core.model.action.RecruitAction;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;

public class ActionRecruitView extends LinearLayout {

    private Director director;

    private OnActionRecruitListener listener;

    /**
     * Index of the province in the world's province list, set by display and sent back by both
     * buttons.
     */
    private int source;

    public interface OnActionRecruitListener {

        /**
         * military is the seekbar progress on confirm and 0 on cancel.
         */
        void onActionRecruit(int province, boolean confirm, int military);
    }

    public ActionRecruitView(Context context) {
        super(context);
    }

    public ActionRecruitView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setup(Director director, final SoundPlayer soundPlayer) {
        this.director = director;

        // Setup Cost
        String cost = Texter.movesText(-RecruitAction.MOVES);
        TextView moveText = (TextView) findViewById(R.id.game_recruit_move_cost_text);
        moveText.setText(cost);

        Button okButton = (Button) findViewById(R.id.game_button_recruit_ok);
        okButton.setFocusable(false);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();

                SeekBar seekbar = (SeekBar) findViewById(R.id.game_recruit_units_seekbar);
                // Progress is bounded by the max set in display, so this count never exceeds what
                // getRecruits allowed for that money and population.
                int military = seekbar.getProgress();

                // listener is used without a null check, so setOnActionRecruitListener must be
                // called before the buttons can be pressed.
                listener.onActionRecruit(source, true, military);
                setVisibility(View.GONE);
            }

        });

        Button cancelButton = (Button) findViewById(R.id.game_button_recruit_cancel);
        cancelButton.setFocusable(false);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();

                listener.onActionRecruit(source, false, 0);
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

            // Set Recruit Units Seekbar
            ProvinceList provinces = director.getWorld().getProvinceList();
            source = provinces.indexOf(province);

            SeekBar seekbar = (SeekBar) findViewById(R.id.game_recruit_units_seekbar);
            // Installed before setMax and setProgress, so the changes those calls make refresh the
            // labels for the new range.
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
                    int military = seekbar.getProgress();

                    TextView unitCountTextView = (TextView) findViewById(R.id.game_recruit_units_count_text);
                    unitCountTextView.setText(getResources().getString(R.string.label_units) + ": "
                            + military);

                    // The cost is recomputed from the market on each change, so it follows the
                    // slider instead of being fixed at display time.
                    long cost = director.getWorld().getMarket().getRecruitingCost(military);

                    TextView unitCostTextView = (TextView) findViewById(R.id.game_recruit_units_cost_text);
                    unitCostTextView.setText(getResources().getString(
                            R.string.label_cost_recruiting)
                            + ": "
                            + Texter.moneyText(cost));

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

            });

            long sourceMoney = director.getEntity().getMoney();
            int sourcePopulation = province.getPopulation();
            // The max comes from the market, given the entity's money and the province's
            // population. The seekbar starts at half of it by integer division, for example 40 for
            // a max of 81.
            int maxMilitary = director.getWorld().getMarket()
                    .getRecruits(sourceMoney, sourcePopulation);

            seekbar.setMax(maxMilitary);
            seekbar.setProgress(maxMilitary / 2);

            // Setup View
            this.setVisibility(View.VISIBLE);
        } else {
            // A null province hides the panel and keeps the previous source index.
            this.setVisibility(View.GONE);
        }
    }

    public OnActionRecruitListener getOnActionRecruitListener() {
        return listener;
    }

    public void setOnActionRecruitListener(OnActionRecruitListener listener) {
        this.listener = listener;
    }

}
