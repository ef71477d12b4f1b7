/*
 * A table of standings built in code. display(true) walks the ranks from 1 upwards, asks the
 * world's goal for the entities at each rank and adds one row per entity, holding the rank number
 * and an EntityTextView with its flag. setup must supply the director and flag resource before
 * display is called, and display(false) only clears the table.
 */
package com.fentador.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fentador.androidlib.R;
import com.fentador.core.control.Director;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;

import java.util.List;

/**
 * The standings of the game: each rank with the entities that hold it.
 */
public class StandingsView extends TableLayout {

	private Director director;
	private FlagResource flagResource;

	public StandingsView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public StandingsView(Context context) {
		super(context);
	}

	public void setup(Director director, FlagResource flagResource) {
		this.director = director;
		this.flagResource = flagResource;
	}

	/**
	 * Fills the table with the current standings, or empties it.
	 */
	public void display(boolean show) {
		removeAllViews();
		if (show) {
			EntityList entities = director.getWorld().getEntityList();
			int shown = 0;
			// Stops after rank entities.size() or once there are as many rows as entities,
			// whichever comes first; a rank with no entities adds no row.
			for (int rank = 1; rank <= entities.size() && shown < entities.size(); rank++) {
				List<Entity> ranked = director.getWorld().getGoal().getEntityStandings().getEntitiesForRank(rank);
				for (Entity entity: ranked) {
					TableRow row = new TableRow(getContext());
					TextView rankText = new TextView(getContext());
					rankText.setText(rank + ".  ");
					rankText.setTextColor(getResources().getColor(R.color.menu_label_color, null));
					row.addView(rankText);
					EntityTextView entityText = new EntityTextView(getContext());
					entityText.setTextColor(getResources().getColor(R.color.menu_label_color, null));
					entityText.setup(flagResource);
					entityText.display(entity);
					row.addView(entityText);
					addView(row);
					// Counts rows, so several entities sharing a rank still count toward the stop.
					shown++;
				}
			}
		}
	}

	/**
	 * Drops the director so that the view no longer holds the game.
	 */
	public void cleanup() {
		removeAllViews();
		director = null;
	}
}
