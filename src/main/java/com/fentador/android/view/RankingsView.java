/*
 * A vertical list of ranking rows built in code. display clears the view and adds one fixed-height
 * text row per ranking, appending the rating when the rating list has one for that account.
 * getNumberOfRows tells the caller how many rows fit, so it can ask for a page of that size. Taps
 * on a row go to the listener set by setOnUserListener.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Texter;
import com.elvovex.lib.data.score.model.Ranking;
import com.elvovex.lib.data.score.model.RankingList;
import com.elvovex.lib.data.score.model.Rating;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.role.user.model.Account;

/**
 * One page of the rankings: rank, user and rating; tapping a user tells the listener.
 */
public class RankingsView extends LinearLayout {

	public interface OnUserListener {
		public void onUser(Account account);
	}

	/**
	 * The height of a row, in dp; rows shown before the view has a size.
	 */
	private static final int ROW_HEIGHT = 32;
	/**
	 * Row count reported while the view has no height yet, before layout.
	 */
	private static final int ROWS = 10;

	private OnUserListener listener;

	public RankingsView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public RankingsView(Context context) {
		super(context);
	}

	public void setup() {
		setOrientation(VERTICAL);
	}

	/**
	 * @return How many rows fit into the view.
	 */
	public int getNumberOfRows() {
		int rowHeight = (int) (ROW_HEIGHT * getResources().getDisplayMetrics().density);
		// Height divided by the row height in pixels: 32 dp at density 2 is 64 px, so a 300 px
		// view fits 4 rows. At least one row is reported.
		return getHeight() > 0 ? Math.max(1, getHeight() / rowHeight) : ROWS;
	}

	public void display(RankingList rankings, RatingList ratings) {
		removeAllViews();
		int rowHeight = (int) (ROW_HEIGHT * getResources().getDisplayMetrics().density);
		for (Ranking ranking: rankings) {
			final Account account = ranking.getAccount();
			Rating rating = ratings.get(account);
			TextView row = new TextView(getContext());
			row.setHeight(rowHeight);
			row.setTextColor(getResources().getColor(R.color.menu_label_color, null));
			// Rank, a dot and the username, with the rating after two spaces only when one exists.
			row.setText(ranking.getRank() + ". " + account.getUsername() + (rating != null ? "  " + Texter.ratingText(rating.getRating()) : ""));
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The listener is read at tap time, so it may be set or changed after display.
					if (listener != null) {
						listener.onUser(account);
					}
				}
			});
			addView(row);
		}
	}

	public void setOnUserListener(OnUserListener listener) {
		this.listener = listener;
	}

	public void cleanup() {
		removeAllViews();
	}
}
