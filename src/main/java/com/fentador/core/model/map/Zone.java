package com.fentador.core.model.map;

import java.util.List;

/**
 * A named group of lands, given by their indexes.
 */
public class Zone {

	private String name;
	/**
	 * These are land indexes. The list passed in is stored as is, so later changes to it show
	 * here.
	 */
	private List<Integer> lands;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Integer> getLands() {
		return lands;
	}

	public void setLands(List<Integer> lands) {
		this.lands = lands;
	}

}
