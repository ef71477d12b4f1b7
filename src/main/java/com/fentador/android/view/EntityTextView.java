/*
 * Shows an entity's name with its flag at the left. The flag comes from the FlagResource that
 * setup() hands in, so setup() must come before display() is called with an entity.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fentador.androidlib.R;
import com.fentador.core.model.player.Entity;

/**
 * Shows an entity's name beside its flag.
 */
public class EntityTextView extends TextView {

	public EntityTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public EntityTextView(Context context) {
		super(context);
	}

	private FlagResource flagResource;

	public void setup(FlagResource flagResource) {
		this.flagResource = flagResource;
	}

	/**
	 * A null entity shows the province as unowned.
	 */
	public void display(Entity entity) {
		if (entity != null) {
			setText(entity.getName());
			Drawable flag = new BitmapDrawable(getResources(), flagResource.getFlag(entity));
			// Scales the flag to a square one text line high, so it follows the text size whatever
			// size the bitmap has.
			flag.setBounds(0, 0, getLineHeight(), getLineHeight());
			setCompoundDrawables(flag, null, null, null);
		} else {
			setText(R.string.label_none);
			// Removes any flag an earlier entity left.
			setCompoundDrawables(null, null, null, null);
		}
	}
}
