package com.elvovex.lib.data.asset.model;

/**
 * Describes an asset; the parameters string is read by its users.
 */
public class AssetInfo {

	private long id;
	private String name;
	private String parameters;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

}
