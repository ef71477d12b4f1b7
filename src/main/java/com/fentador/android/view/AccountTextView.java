package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elvovex.lib.role.user.model.Account;

/**
 * Shows the player who rules the selected province, with the ruler's title.
 */
public class AccountTextView extends TextView {

	public AccountTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public AccountTextView(Context context) {
		super(context);
	}

	private ItemResource itemResource;

	public void setup(ItemResource itemResource) {
		this.itemResource = itemResource;
	}

	/**
	 * Shows "title username"; a province of the computer or of nobody shows no player.
	 */
	public void setAccount(Account account, String title) {
		if (account != null) {
			// A null title leaves just the username, with no leading space.
			setText((title != null ? title + " " : "") + account.getUsername());
			// setup() must have run first. The ruler image is the same for every account.
			Drawable ruler = new BitmapDrawable(getResources(), itemResource.getRulerImage());
			// setCompoundDrawables() draws with these bounds, so the icon is sized to one line of
			// text.
			ruler.setBounds(0, 0, getLineHeight(), getLineHeight());
			setCompoundDrawables(ruler, null, null, null);
		} else {
			setText("");
			setCompoundDrawables(null, null, null, null);
		}
	}
}
