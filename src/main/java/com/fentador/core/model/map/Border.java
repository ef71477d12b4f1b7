package com.fentador.core.model.map;

/**
 * The points where border markers between two lands are drawn.
 */
public class Border {

	/**
	 * Marker points, in pixels of the map image.
	 */
	private LocationList locations;

	public LocationList getLocations() {
		return locations;
	}

	public void setLocations(LocationList locations) {
		this.locations = locations;
	}

}
