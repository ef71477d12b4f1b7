package com.elvovex.lib.data.asset.model;

/**
 * Describes an asset; the parameters string is read by its users.
 */
public class AssetInfo {

	/**
	 * Stored as given; its format is up to the code that reads it.
	 */
	private String parameters;

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

}
