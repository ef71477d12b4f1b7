/*
 * Shows a yes/no panel asking whether to purchase a province, along with its price. setup stores
 * the Director, shows the fixed move cost and wires the buttons. display records the province
 * index and builds the question text from the market price. Yes reports true and no reports false
 * to the listener with the province index, and both then hide the panel.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.control.Texter;
import com.fentador.core.model.action.PurchaseAction;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;

public class ActionPurchaseView extends LinearLayout {

    private Director director;

    private OnActionPurchaseListener listener;

    /**
     * Index in the world's province list, set by display and sent back by both buttons.
     */
    private int province;

    public interface OnActionPurchaseListener {

        /**
         * confirm is true for yes and false for no.
         */
        void onActionPurchase(int province, boolean confirm);

    }

    public ActionPurchaseView(Context context) {
        super(context);
    }

    public ActionPurchaseView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setup(Director director, final SoundPlayer soundPlayer) {
        this.director = director;

        String cost = Texter.movesText(-PurchaseAction.MOVES);
        TextView moveText = (TextView) findViewById(R.id.game_purchase_move_cost_text);
        moveText.setText(cost);

        Button okButton = (Button) findViewById(R.id.game_button_purchase_yes);
        okButton.setFocusable(false);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming plays the build sound rather than the button click used for cancel.
                soundPlayer.playBuildSound();

                // listener is used without a null check, so setOnActionPurchaseListener must be
                // called before the buttons can be pressed.
                listener.onActionPurchase(province, true);
                setVisibility(View.GONE);
            }

        });

        Button cancelButton = (Button) findViewById(R.id.game_button_purchase_no);
        cancelButton.setFocusable(false);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlayer.playButtonClick();

                listener.onActionPurchase(province, false);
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

    public void display(Province toProvince) {

        if (toProvince != null) {

            ProvinceList provinces = director.getWorld().getProvinceList();
            province = provinces.indexOf(toProvince);

            String purchaseQueryString = getResources().getString(
                    R.string.order_purchase_province_query);

            int population = toProvince.getPopulation();
            int economy = toProvince.getEconomy();
            int military = toProvince.getMilitary();
            // The price comes from the market, given the province's population, economy and
            // military. It is shown after the localized query text, separated by a space.
            long cost = director.getWorld().getMarket()
                    .getProvinceCostFuture(population, economy, military);

            TextView tv = (TextView) findViewById(R.id.game_view_purchase_text);
            tv.setText(purchaseQueryString + " " + Texter.moneyText(cost));

            // Setup View
            this.setVisibility(View.VISIBLE);

        } else {
            // A null province hides the panel and keeps the previous index.
            this.setVisibility(View.GONE);
        }
    }

    public OnActionPurchaseListener getOnActionPurchaseListener() {
        return listener;
    }

    public void setOnActionPurchaseListener(OnActionPurchaseListener listener) {
        this.listener = listener;
    }

}
