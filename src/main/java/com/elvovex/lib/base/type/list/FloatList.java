/*
 * Wraps an ArrayList of Float values behind typed methods that forward to it; lookups and removal
 * by value use Float.equals.
 */
package com.elvovex.lib.base.type.list;

import java.util.ArrayList;
import java.util.List;

//javadoc is inherited
public class FloatList extends BaseList {
	
	private List list;
	
	public FloatList() {
		list = new ArrayList();
	}
	
	public FloatList(FloatList l) {
		this();
		this.addAll(l);
	}

	public void add(Float object) {
		list.add(object);
	}

	public void addAll(FloatList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}
	
	/**
	 * Float.equals compares bit patterns, so NaN matches NaN, but 0.0f does not match -0.0f.
	 */
	public boolean contains(Float object) {
		return list.contains(object);
	}
	
	public int indexOf(Float object) {
		return list.indexOf(object);
	}
	
	public Float[] toArray() {
		return (Float[]) list.toArray(new Float[0]);
	}
	
	public void clear() {
		list.clear();
	}

	public void set(int index, Float object) {
		list.set(index, object);
	}
	
	public void remove(Float object) {
		list.remove(object);
	}

	public void remove(int index) {
		list.remove(index);
	}

	public Float get(int index) {
		return ((Float) list.get(index));
	}

	public int size() {
		return list.size();
	}
	
	/**
	 * Returns the live backing list, not a copy, so edits through it change this list.
	 */
	protected List list() {
		return list;
	}

}
