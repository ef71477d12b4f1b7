/*
 * Holds BitGroup objects in an untyped ArrayList. add accepts a BitGroup, get casts back to one,
 * and list() hands the backing list to BaseList.
 */
package com.elvovex.lib.base.type;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of bit groups.
 */
public class BitGroupList extends BaseList {

	private List list;

	public BitGroupList() {
		list = new ArrayList();
	}

	public void add(BitGroup object) {
		list.add(object);
	}

	public BitGroup get(int index) {
		return (BitGroup) list.get(index);
	}

	public int size() {
		return list.size();
	}

	protected List list() {
		return list;
	}

}
