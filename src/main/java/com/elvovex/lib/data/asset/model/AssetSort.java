/*
 * Fixed sort orders for assets, each carrying a label string that getName returns.
 */
package com.elvovex.lib.data.asset.model;

public enum AssetSort {
	
	DATE_TIME("label.DateTime[i18n]：日期/时间"),
	NAME("label.Name[i18n]：名称"),
	SIZE_INC("label.SizeInc[i18n]：尺寸（增量）"),
	SIZE_DEC("label.SizeDec[i18n]：大小（十进制）");
	
	private final String name;
	
	AssetSort(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

}
