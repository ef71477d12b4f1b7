/*
 * Decodes each bitmap the map drawing needs once, at construction, and hands it out through
 * getters. Every single load goes through load(int), which also records the bitmap so recycle()
 * can free them all in one pass; the array loads reuse it. The border images form an array indexed
 * by a relation's ordinal, and several relations share one bitmap object in it. After recycle()
 * the getters still return the same bitmaps, now recycled.
 */
package com.fentador.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fentador.androidlib.R;
import com.fentador.core.model.player.Relation;

import java.util.ArrayList;
import java.util.List;

/**
 * The images drawn on the map: borders, structures, units, rulers and the boxes around them.
 */
public class ItemResource {

	/**
	 * Every decoded bitmap, once each, for recycle(); a border bitmap shared by several relations
	 * is listed only once because it loads only once.
	 */
	private final List<Bitmap> all = new ArrayList<Bitmap>();
	private final Resources resources;
	private final Bitmap[] borderImages;
	private final Bitmap[] populationImages;
	private final Bitmap[] economyImages;
	private final Bitmap[] defenseImages;
	private final Bitmap wallBack, wallFront, tower, town, attack, infoBox, move, ship;
	private final Bitmap rulerBox, rulerKilledIcon, rulerCapturedIcon, ruler;
	private final Bitmap militaryMoveBox, militaryMoveIcon, militaryAttackBox, militaryAttackIcon;
	private final Bitmap unitBox, unitBoxWide;

	public ItemResource(Context context) {
		resources = context.getResources();
		// one border image for each relation, in the order of the relations
		Relation[] relations = Relation.values();
		// Sized by the enum, so any relation's ordinal is a valid index.
		borderImages = new Bitmap[relations.length];
		Bitmap neutral = load(R.drawable.border_neutral);
		Bitmap alliance = load(R.drawable.border_alliance);
		Bitmap war = load(R.drawable.border_at_war);
		Bitmap peace = load(R.drawable.border_at_peace);
		// ALLIANCE and both vassal relations share the alliance border, AT_WAR and AT_PEACE get
		// their own, and any other relation falls back to neutral.
		for (int i = 0; i < relations.length; i++) {
			switch (relations[i]) {
			case ALLIANCE:
			case VASSAL_MASTER:
			case VASSAL_SLAVE:
				borderImages[i] = alliance;
				break;
			case AT_WAR:
				borderImages[i] = war;
				break;
			case AT_PEACE:
				borderImages[i] = peace;
				break;
			default:
				borderImages[i] = neutral;
				break;
			}
		}
		// Five levels, lowest first: index 0 holds level 1 and index 4 holds level 5.
		populationImages = load(R.drawable.population_1, R.drawable.population_2, R.drawable.population_3, R.drawable.population_4, R.drawable.population_5);
		economyImages = load(R.drawable.economy_1, R.drawable.economy_2, R.drawable.economy_3, R.drawable.economy_4, R.drawable.economy_5);
		defenseImages = load(R.drawable.unit_defense_1, R.drawable.unit_defense_2, R.drawable.unit_defense_3, R.drawable.unit_defense_4, R.drawable.unit_defense_5);
		wallBack = load(R.drawable.wall_back);
		wallFront = load(R.drawable.wall_front);
		tower = load(R.drawable.structure_tower);
		town = load(R.drawable.structure_town);
		attack = load(R.drawable.indicator_attack);
		infoBox = load(R.drawable.info_box);
		move = load(R.drawable.indicator_move);
		ship = load(R.drawable.unit_ship);
		rulerBox = load(R.drawable.ruler_box);
		rulerKilledIcon = load(R.drawable.ruler_killed_icon);
		rulerCapturedIcon = load(R.drawable.ruler_captured_icon);
		ruler = load(R.drawable.unit_ruler);
		militaryMoveBox = load(R.drawable.military_move_box);
		militaryMoveIcon = load(R.drawable.military_move_icon);
		militaryAttackBox = load(R.drawable.military_attack_box);
		militaryAttackIcon = load(R.drawable.military_attack_icon);
		unitBox = load(R.drawable.unit_box);
		unitBoxWide = load(R.drawable.unit_box_wide);
	}

	/**
	 * decodeResource returns null for an image it cannot decode; recycle() skips such entries.
	 */
	private Bitmap load(int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
		all.add(bitmap);
		return bitmap;
	}

	/**
	 * Varargs form; each bitmap in the returned array is also recorded in the list.
	 */
	private Bitmap[] load(int... ids) {
		Bitmap[] bitmaps = new Bitmap[ids.length];
		for (int i = 0; i < ids.length; i++) {
			bitmaps[i] = load(ids[i]);
		}
		return bitmaps;
	}

	public Bitmap[] getBorderImages() { return borderImages; }
	public Bitmap[] getPopulationImages() { return populationImages; }
	public Bitmap[] getEconomyImages() { return economyImages; }
	public Bitmap[] getDefenseImages() { return defenseImages; }
	public Bitmap getWallBackImage() { return wallBack; }
	public Bitmap getWallFrontImage() { return wallFront; }
	public Bitmap getTowerImage() { return tower; }
	public Bitmap getTownImage() { return town; }
	public Bitmap getAttackImage() { return attack; }
	public Bitmap getInfoBoxImage() { return infoBox; }
	public Bitmap getMoveImage() { return move; }
	public Bitmap getShipImage() { return ship; }
	public Bitmap getRulerBoxImage() { return rulerBox; }
	public Bitmap getRulerKilledIconImage() { return rulerKilledIcon; }
	public Bitmap getRulerCapturedIconImage() { return rulerCapturedIcon; }
	public Bitmap getRulerImage() { return ruler; }
	public Bitmap getMilitaryMoveBoxImage() { return militaryMoveBox; }
	public Bitmap getMilitaryMoveIconImage() { return militaryMoveIcon; }
	public Bitmap getMilitaryAttackBoxImage() { return militaryAttackBox; }
	public Bitmap getMilitaryAttackIconImage() { return militaryAttackIcon; }
	public Bitmap getUnitBoxImage() { return unitBox; }
	public Bitmap getUnitBoxWideImage() { return unitBoxWide; }

	/**
	 * Frees the images; they are not drawn afterwards.
	 */
	public void recycle() {
		// Frees each bitmap's pixels, but the arrays and fields still point at them, so nothing
		// may draw from this object afterwards.
		for (Bitmap bitmap: all) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		// Emptying the list makes a second recycle() do nothing.
		all.clear();
	}
}
