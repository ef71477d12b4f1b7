package com.elvovex.lib.data.asset.model;

/**
 * An asset and its description.
 */
public class Asset {

	private AssetInfo info;

	public AssetInfo getInfo() {
		return info;
	}

	/**
	 * Stores the given object itself, not a copy, so later changes show through.
	 */
	public void setInfo(AssetInfo info) {
		this.info = info;
	}

}
