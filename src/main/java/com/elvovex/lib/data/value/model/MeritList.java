/*
 * Wraps an ArrayList of Merit objects with typed add, get, set, remove and lookup methods. The
 * same backing list is exposed to BaseList through list(), so changes made on either side are seen
 * by both.
 */
package com.elvovex.lib.data.value.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Merit objects.
 * 
 */
public class MeritList extends BaseList {
	
	private List list = new ArrayList();
	
	public MeritList() {
	}
	
	/**
	 * Copies element references, not the Merit objects, so the two lists share their entries.
	 */
	public MeritList(MeritList list) {
		this.addAll(list);
  	}

	public void add(Merit object) {
		list.add(object);
	}

	public void addAll(MeritList list) {
		for (int i=0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	public boolean contains(Merit object) {
		return list.contains(object);
	}

	public int indexOf(Merit object) {
		return list.indexOf(object);
	}

	public Merit[] toArray() {
		return (Merit[]) list.toArray(new Merit[0]);
	}
	
	public void clear() {
		list.clear();
	}

	public void set(int index, Merit object) {
		list.set(index, object);
	}

	public void remove(Merit object) {
		list.remove(object);
	}
	
	public void remove(int index) {
		list.remove(index);
	}

	public Merit get(int index) {
		return (Merit) list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}
	
	@Override
	protected List list() {
		return list;
	}

}
