/*
 * Wraps an ArrayList of Double values behind typed methods that forward to it; lookups and removal
 * by value use Double.equals.
 */
package com.elvovex.lib.base.type.list;

import java.util.ArrayList;
import java.util.List;

//javadoc is inherited
public class DoubleList extends BaseList {
	
	private List list;
	
	public DoubleList() {
		list = new ArrayList();
	}
	
	public DoubleList(DoubleList l) {
		this();
		this.addAll(l);
	}

	public void add(Double object) {
		list.add(object);
	}

	public void addAll(DoubleList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}
	
	/**
	 * Double.equals compares bit patterns, so NaN matches NaN, but 0.0 does not match -0.0.
	 */
	public boolean contains(Double object) {
		return list.contains(object);
	}
	
	public int indexOf(Double object) {
		return list.indexOf(object);
	}
	
	public Double[] toArray() {
		return (Double[]) list.toArray(new Double[0]);
	}
	
	public void clear() {
		list.clear();
	}

	public void set(int index, Double object) {
		list.set(index, object);
	}
	
	public void remove(Double object) {
		list.remove(object);
	}

	public void remove(int index) {
		list.remove(index);
	}

	/**
	 * get, set and remove(int) throw IndexOutOfBoundsException when the index is below 0 or not
	 * below size().
	 */
	public Double get(int index) {
		return ((Double) list.get(index));
	}

	public int size() {
		return list.size();
	}
	
	protected List list() {
		return list;
	}

}
