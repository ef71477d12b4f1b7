/*
 * Stores a map asset's width, height and province count packed into its parameters string as
 * "width;height;provinces", and reads them back by splitting on semicolons and picking a field by
 * position. Every setter reads the other two values back first and then rewrites the whole string
 * through buildParameters. A field that is absent, or parameters that are null, read as 0.
 */
package com.fentador.core.control;

import com.elvovex.lib.data.asset.model.AssetInfo;

public final class AssetUtil {
	
	private AssetUtil() {
	}
	
	/**
	 * The width is field 0. A non-numeric field makes Integer.parseInt throw NumberFormatException
	 * instead of falling back to 0.
	 */
	public static int getMapWidth(AssetInfo asset) {
		String parameters = asset.getParameters();
		if (parameters != null) {
			String[] parts = parameters.split(";");
			if (parts.length >= 1) return Integer.parseInt(parts[0]);
		} 
		
		return 0;
	}
	
	/**
	 * The other two values are read before the write because buildParameters replaces the whole
	 * string. For example, with null parameters, setMapWidth(asset, 40) stores "40;0;0".
	 */
	public static void setMapWidth(AssetInfo asset, int width) {
		int height = getMapHeight(asset);
		int provinces = getProvinces(asset);
		asset.setParameters(buildParameters(width, height, provinces));
	}
	
	public static int getMapHeight(AssetInfo asset) {
		String parameters = asset.getParameters();
		if (parameters != null) {
			String[] parts = parameters.split(";");
			if (parts.length >= 2) return Integer.parseInt(parts[1]);
		} 
		
		return 0;
	}
	
	public static void setMapHeight(AssetInfo asset, int height) {
		int width = getMapWidth(asset);
		int provinces = getProvinces(asset);
		asset.setParameters(buildParameters(width, height, provinces));
	}
	
	public static int getProvinces(AssetInfo asset) {
		String parameters = asset.getParameters();
		if (parameters != null) {
			String[] parts = parameters.split(";");
			if (parts.length >= 3) return Integer.parseInt(parts[2]);
		} 
		
		return 0;
	}
	
	public static void setProvinces(AssetInfo asset, int provinces) {
		int width = getMapWidth(asset);
		int height = getMapHeight(asset);
		asset.setParameters(buildParameters(width, height, provinces));
	}
	
	/**
	 * For example, buildParameters(40, 30, 12) gives "40;30;12", the same positional order the
	 * getters read at indexes 0, 1 and 2.
	 */
	public static String buildParameters(int width, int height, int provinces) {
		StringBuilder b = new StringBuilder();
		b.append(width);
		b.append(';');
		b.append(height);
		b.append(';');
		b.append(provinces);
		return b.toString();
	}
}
