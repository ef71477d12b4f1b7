package com.fentador.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fentador.androidlib.R;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.store.MapFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * The flag of each entity: its flag file (named as in the map file) in the map's asset folder, or
 * the missing flag.
 */
public class FlagResource {

	private final EntityList entities;
	private final Bitmap[] flags;
	private Bitmap missingFlag;

	public FlagResource(Context context, long mapId, EntityList entities) {
		this.entities = entities;
		// One slot per entity, indexed as in the entity list. A null slot means no flag is
		// available.
		this.flags = new Bitmap[entities.size()];
		this.missingFlag = BitmapFactory.decodeResource(context.getResources(), R.drawable.missing_flag);
		for (int i = 0; i < flags.length; i++) {
			try {
				InputStream in = context.getAssets().open("map_" + mapId + "/" + MapFile.getFlagFile(entities.get(i).getName()));
				// decodeStream() gives null for an unreadable image, which getFlag() also treats
				// as missing.
				flags[i] = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				flags[i] = null; // no flag drawn for it, the missing flag stands in
			}
		}
	}

	/**
	 * @return The entity's flag, the missing flag if there is none.
	 */
	public Bitmap getFlag(Entity entity) {
		int index = entities.indexOf(entity);
		// A negative index, for an entity that is not found, also falls back to the missing flag.
		Bitmap flag = (index >= 0) ? flags[index] : null;
		return (flag != null) ? flag : missingFlag;
	}

	public void recycle() {
		for (int i = 0; i < flags.length; i++) {
			if (flags[i] != null) {
				flags[i].recycle();
				flags[i] = null;
			}
		}
		// The flags must not be drawn after this, because getFlag() would hand out the recycled
		// missing flag.
		missingFlag.recycle();
	}
}
