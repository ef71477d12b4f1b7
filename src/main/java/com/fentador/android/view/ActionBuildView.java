/*
 * Shows a yes/no panel for putting a fortification or a tower in a province. display() stores the
 * province's index in the world's province list and the building, then fills in the price and the
 * move cost. The yes and no buttons play a sound, pass the stored values and the answer to the
 * listener, and hide the panel. setup() must run before display(), and a listener must be set
 * before either button is pressed.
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
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;

/**
 * Panel asking whether to build a fortification or a tower in a province, at its price.
 */
public class ActionBuildView extends LinearLayout {

	private Director director;
	/**
	 * The index of the province in the world's province list, not the Province itself. display()
	 * sets it and both buttons send it back.
	 */
	private int province;
	private Building building;
	private OnActionBuildListener listener;

	public interface OnActionBuildListener {
		public void onActionBuild(int province, boolean confirm, Building building);
	}

	public ActionBuildView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ActionBuildView(Context context) {
		super(context);
	}

	public void setup(Director director, final SoundPlayer soundPlayer) {
		this.director = director;

		Button yesButton = (Button) findViewById(R.id.game_button_build_yes);
		yesButton.setFocusable(false);
		yesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playBuildSound();
				listener.onActionBuild(province, true, building);
				// Hiding comes after the callback, so the panel is still visible while the
				// listener runs.
				setVisibility(View.GONE);
			}
		});

		Button noButton = (Button) findViewById(R.id.game_button_build_no);
		noButton.setFocusable(false);
		noButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				soundPlayer.playButtonClick();
				listener.onActionBuild(province, false, building);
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

	/**
	 * Shows the question for the building in the province; a null province hides the panel.
	 * A fortification takes 5 moves, a tower 3 (as the order buttons require).
	 */
	public void display(Province toProvince, Building building) {
		if (toProvince != null) {
			ProvinceList provinces = director.getWorld().getProvinceList();
			this.province = provinces.indexOf(toProvince);
			this.building = building;

			// For example, FORTIFICATION picks getFortifyCost() and -5 moves, while any other
			// value, null included, picks getTowerCost() and -3 moves.
			boolean fortification = (building == Building.FORTIFICATION);
			long cost = fortification ? director.getWorld().getMarket().getFortifyCost() : director.getWorld().getMarket().getTowerCost();
			String query = getResources().getString(fortification ? R.string.order_fortify_province_query : R.string.order_build_tower_query);
			((TextView) findViewById(R.id.game_view_build_text)).setText(query + " " + Texter.moneyText(cost));
			((TextView) findViewById(R.id.game_build_move_cost_text)).setText(Texter.movesText(fortification ? -5 : -3));

			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	public void setOnActionBuildListener(OnActionBuildListener listener) {
		this.listener = listener;
	}
}
