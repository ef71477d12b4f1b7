package com.fentador.core.model.map;

import com.fentador.core.model.world.WaterList;
import com.elvovex.lib.base.type.list.StringList;

/**
 * The lay of a map: its named lands, its waters and how they touch.
 */
public class Structure {

	/**
	 * Each setter stores its list as given, and none checks the size of the others.
	 */
	private StringList landNames;
	private LandList landList;
	private WaterList waterList;

	public StringList getLandNames() {
		return landNames;
	}

	public void setLandNames(StringList landNames) {
		this.landNames = landNames;
	}

	public LandList getLandList() {
		return landList;
	}

	public void setLandList(LandList landList) {
		this.landList = landList;
	}

	public WaterList getWaterList() {
		return waterList;
	}

	public void setWaterList(WaterList waterList) {
		this.waterList = waterList;
	}

}
