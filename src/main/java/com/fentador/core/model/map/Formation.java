package com.fentador.core.model.map;

import java.util.List;
import java.util.Map;

/**
 * The drawn shape of a map: where lands and waters lie, their outlines and their borders.
 */
public class Formation {

	private boolean connectedHorizontal;
	private boolean connectedVertical;
	/**
	 * One entry per land, by land index, as Map.verify requires of these and of landAreas.
	 */
	private List<Location> landLocations;
	private List<LocationList> landAreas;
	private List<Location> waterLocations;
	/**
	 * Keyed by getBorderIndex; Map.create sets a TreeMap, so keys stay in order.
	 */
	private Map<Long, Border> borderInfo;

	/**
	 * The key of the border between two lands: the lower land index times 65536 plus the higher one,
	 * so lands 2 and 7 give 131079 either way round.
	 */
	public static long getBorderIndex(int land0, int land1) {
		// The factor keeps keys distinct while land indexes stay below 65536. The long cast keeps
		// the product from overflowing int.
		return (long)Math.min(land0, land1) * 65536L + Math.max(land0, land1);
	}

	/**
	 * Returns the border between the two lands, or null when none is defined.
	 */
	public Border getBorder(int land0, int land1) {
		// The order of the two lands does not matter.
		return borderInfo.get(getBorderIndex(land0, land1));
	}

	public boolean isConnectedHorizontal() {
		return connectedHorizontal;
	}

	public void setConnectedHorizontal(boolean connectedHorizontal) {
		this.connectedHorizontal = connectedHorizontal;
	}

	public boolean isConnectedVertical() {
		return connectedVertical;
	}

	public void setConnectedVertical(boolean connectedVertical) {
		this.connectedVertical = connectedVertical;
	}

	public List<Location> getLandLocations() {
		return landLocations;
	}

	public void setLandLocations(List<Location> landLocations) {
		this.landLocations = landLocations;
	}

	public List<LocationList> getLandAreas() {
		return landAreas;
	}

	public void setLandAreas(List<LocationList> landAreas) {
		this.landAreas = landAreas;
	}

	public List<Location> getWaterLocations() {
		return waterLocations;
	}

	public void setWaterLocations(List<Location> waterLocations) {
		this.waterLocations = waterLocations;
	}

	public Map<Long, Border> getBorderInfo() {
		return borderInfo;
	}

	public void setBorderInfo(Map<Long, Border> borderInfo) {
		this.borderInfo = borderInfo;
	}

}
