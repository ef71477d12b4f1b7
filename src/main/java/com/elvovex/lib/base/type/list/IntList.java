/*
 * Wraps an ArrayList of Integer values behind typed methods that forward to it; lookups and
 * removal by value compare with equals.
 */
package com.elvovex.lib.base.type.list;

import java.util.ArrayList;
import java.util.List;

//javadoc is inherited
public class IntList extends BaseList {
	
	private List list;
	
	public IntList() {
		list = new ArrayList();
	}
	
	public IntList(IntList l) {
		this();
		this.addAll(l);
	}

	public void add(Integer object) {
		list.add(object);
	}

	/**
	 * Appends the other list's values in order; the copy constructor calls this after this()
	 * creates the empty backing list.
	 */
	public void addAll(IntList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}
	
	public boolean contains(Integer object) {
		return list.contains(object);
	}
	
	public int indexOf(Integer object) {
		return list.indexOf(object);
	}
	
	public Integer[] toArray() {
		return (Integer[]) list.toArray(new Integer[0]);
	}
	
	public void clear() {
		list.clear();
	}

	public void set(int index, Integer object) {
		list.set(index, object);
	}
	
	/**
	 * An Integer argument picks remove(Object), not remove(int): for [5, 0],
	 * remove(Integer.valueOf(0)) leaves [5], while remove(0) leaves [0].
	 */
	public void remove(Integer object) {
		list.remove(object);
	}

	public void remove(int index) {
		list.remove(index);
	}

	public Integer get(int index) {
		return ((Integer) list.get(index));
	}

	public int size() {
		return list.size();
	}
	
	protected List list() {
		return list;
	}

}
