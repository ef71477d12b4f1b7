/*
 * Loads the game buttons' drawables once and hands them out. Each one gets bounds of its intrinsic
 * size when it loads, so it can go straight to setCompoundDrawables(), which needs bounds to draw.
 * recycle() only drops the references, and every getter returns null after it.
 */
package com.fentador.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fentador.androidlib.R;

/**
 * The images of the game screen's menu and next buttons, sized for setCompoundDrawables().
 */
public class CompResource {

	private Drawable buttonBlank;
	private Drawable buttonDown;
	private Drawable buttonUp;
	private Drawable buttonNext;
	private Drawable buttonExit;
	private Drawable buttonEndTurn;

	public CompResource(Context context) {
		buttonBlank = load(context, R.drawable.button_game_blank);
		buttonDown = load(context, R.drawable.button_game_down);
		buttonUp = load(context, R.drawable.button_game_up);
		buttonNext = load(context, R.drawable.button_game_next);
		buttonExit = load(context, R.drawable.button_game_exit);
		buttonEndTurn = load(context, R.drawable.button_game_end_turn);
	}

	/**
	 * Loads with a null theme, then sets the bounds; an image 48 by 48 pixels in its own size gets
	 * the box from (0,0) to (48,48).
	 */
	private static Drawable load(Context context, int id) {
		Drawable drawable = context.getResources().getDrawable(id, null);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	public Drawable getButtonBlankDrawable() {
		return buttonBlank;
	}

	public Drawable getButtonDownDrawable() {
		return buttonDown;
	}

	public Drawable getButtonUpDrawable() {
		return buttonUp;
	}

	public Drawable getButtonNextDrawable() {
		return buttonNext;
	}

	public Drawable getButtonExitDrawable() {
		return buttonExit;
	}

	public Drawable getButtonEndTurnDrawable() {
		return buttonEndTurn;
	}

	/**
	 * Lets go of the images.
	 */
	public void recycle() {
		// Nulls the fields and nothing more; the drawables themselves are not released here.
		buttonBlank = null;
		buttonDown = null;
		buttonUp = null;
		buttonNext = null;
		buttonExit = null;
		buttonEndTurn = null;
	}
}
