/*
 * Lists joinable games as two-row entries and reports a tapped game to a listener. setup must run
 * once to install the adapter, the click handler and the selector; update then swaps in a new
 * GameList and asks the adapter to redraw. The adapter builds and recycles ItemView rows, and each
 * row reads its game by position through getGame, so the rows always follow the current games
 * field.
 */
package com.fentador.android.view;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.GameUtil;
import com.fentador.core.control.Texter;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameList;

public class JoinListView extends ListView {

	/**
	 * Starts empty, so the list shows no rows before the first update.
	 */
	private GameList games = new GameList();
	private OnGameListener listener;
	
	
	public JoinListView(Context context) {
		super(context);
	}

	public JoinListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setup() {
		// update casts getAdapter() to ListAdapter, so it depends on this adapter being installed
		// first.
		setAdapter(new ListAdapter(getContext()));
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The listener must be set before a tap; the position indexes directly into the
				// current GameList.
				listener.onGame(getGame(position));
			}
		});
		// Keeps focus on the list rows as a whole rather than on views inside them.
		setItemsCanFocus(false);
		// Selection highlight is a solid, fully opaque color.
		setSelector(new PaintDrawable(0xFF08B1EF));
	}
	
	/**
	 * Stores the given list itself; it must not be null, because getCount reads its size on the
	 * next redraw.
	 */
	public void update(GameList games) {
		this.games = games;
		((ListAdapter)getAdapter()).notifyDataSetChanged();
	} 
	
	public Game getGame(int index) {
		return games.get(index);
	}
	
	public int getGameCount() {
		return games.size();
	}
	private class ListAdapter extends BaseAdapter {

		private Context context;
		
		public ListAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return getGameCount();
		}

		@Override
		public Object getItem(int index) {
			// Returns the position itself, not a Game; callers wanting the game use getGame.
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int index, View view, ViewGroup parent) {
			ItemView itemView;
			// A recycled view is cast back to ItemView, which holds because this adapter only ever
			// creates ItemView rows.
			if (view == null) {
				itemView = new ItemView(context);
			} else { 
				itemView = (ItemView)view;
			}

			itemView.setIndex(index);
			return itemView;
		}
		
	}

	private class ItemView extends LinearLayout {

		private ImageView privateIcon;
		private ImageView ratedIcon;
		private TextView nameView;
		private TextView mapView;
		private TextView statusView;
		private TextView turnView;
		private TextView typeView;
		private TextView turnTimeView;
		private TextView playersView;
		
		public ItemView(Context context) {
			super(context);
			
			setOrientation(LinearLayout.VERTICAL);
			// Plain int sizes in the layout params below are pixels, while setTextSize(12) is in
			// scaled pixels.
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			// #1 row
			LinearLayout headPanel = new LinearLayout(context);
			headPanel.setOrientation(LinearLayout.HORIZONTAL);
			headPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			addView(headPanel);
			
			privateIcon = new ImageView(context);
			// Both icons take fixed slots of 14 by 16 pixels; setIndex hides them with GONE when
			// they do not apply, so the name moves left.
			privateIcon.setLayoutParams(new LinearLayout.LayoutParams(14, 16));
			privateIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_private));
			headPanel.addView(privateIcon);

			ratedIcon = new ImageView(context);
			ratedIcon.setLayoutParams(new LinearLayout.LayoutParams(14, 16));
			ratedIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_rated));
			headPanel.addView(ratedIcon);

			nameView = new TextView(context);
			// Zero width with weight 1 lets the name take the space left after the fixed-width
			// columns.
			nameView.setLayoutParams(new LinearLayout.LayoutParams(0, 18, 1));
			nameView.setTextSize(12);
			nameView.setTextColor(0xFFD0D0D0);
			headPanel.addView(nameView);
			
			mapView = new TextView(context);
			mapView.setLayoutParams(new LinearLayout.LayoutParams(80, 18));
			mapView.setTextSize(12);
			mapView.setTextColor(0xFFD0D0D0);
			headPanel.addView(mapView);

			turnView = new TextView(context);
			turnView.setLayoutParams(new LinearLayout.LayoutParams(30, 18));
			turnView.setTextSize(12);
			turnView.setTextColor(0xFFD0D0D0);
			headPanel.addView(turnView);

			statusView = new TextView(context);
			statusView.setLayoutParams(new LinearLayout.LayoutParams(50, 18));
			statusView.setTextSize(12);
			statusView.setGravity(Gravity.RIGHT);
			headPanel.addView(statusView);
			
			// Fixed gap at the right end of the row, after the status column.
			View separator = new View(context);
			separator.setLayoutParams(new LinearLayout.LayoutParams(8, 18));
			headPanel.addView(separator);
		
			// #2 row
			LinearLayout bodyPanel = new LinearLayout(context);
			bodyPanel.setOrientation(LinearLayout.HORIZONTAL);
			bodyPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			addView(bodyPanel);
			
			typeView = new TextView(context);
			typeView.setLayoutParams(new LinearLayout.LayoutParams(0, 18, 1));
			typeView.setTextSize(12);
			typeView.setTextColor(0xFFD0D0D0);
			bodyPanel.addView(typeView);
			
			turnTimeView = new TextView(context);
			turnTimeView.setLayoutParams(new LinearLayout.LayoutParams(80, 18));
			turnTimeView.setTextSize(12);
			turnTimeView.setTextColor(0xFFD0D0D0);
			bodyPanel.addView(turnTimeView);

			playersView = new TextView(context);
			playersView.setLayoutParams(new LinearLayout.LayoutParams(80, 18));
			playersView.setTextSize(12);
			playersView.setTextColor(0xFFD0D0D0);
			playersView.setGravity(Gravity.RIGHT);
			bodyPanel.addView(playersView);

			separator = new View(context);
			separator.setLayoutParams(new LinearLayout.LayoutParams(8, 18));
			bodyPanel.addView(separator);
		}
		
		/**
		 * Fills every field from the game at this position, so a recycled row keeps nothing from
		 * the game it showed before.
		 */
		public void setIndex(int index) {
			Game game = getGame(index);
			
			nameView.setText(game.getName());
			mapView.setText(game.getScenario());
			
			privateIcon.setVisibility(game.isPassword() ? View.VISIBLE : View.GONE);
			ratedIcon.setVisibility(game.getCondition().isOn(GameUtil.CONDITION_BIT_RATED) ? View.VISIBLE : View.GONE);
			
			int turn = GameUtil.getTurn(game);
			// Turn 0 means the game is still in setup: the status is red and the turn label is
			// INVISIBLE rather than GONE, so the columns keep their positions. Turn 4, for
			// example, shows "T4" with a green started status.
			if (turn == 0) {
				statusView.setText(getResources().getString(R.string.label_status_setup));
				statusView.setTextColor(0xFFD07070);
				turnView.setVisibility(View.INVISIBLE);
			} else {
				statusView.setText(getResources().getString(R.string.label_status_started));
				statusView.setTextColor(0xFF70D070);
				turnView.setText("T" + turn);
				turnView.setVisibility(View.VISIBLE);
			}

			typeView.setText(game.getObjective());
			turnTimeView.setText(Texter.turnTimeText(GameUtil.getTurnTime(game)));
			
			// Shows joined players over the player count from GameUtil, for example "label: 3/6".
			playersView.setText(getResources().getString(R.string.label_players) + ": " + game.getPlayers() + "/" + GameUtil.getPlayers(game));
		}
	}
	

	public OnGameListener getOnGameListener() {
		return listener;
	}

	public void setOnGameListener(OnGameListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Receives the Game at the tapped position, read from the list current at the time of the tap.
	 */
	public static interface OnGameListener {
		public void onGame(Game game);
	}
}
