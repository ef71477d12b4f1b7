/*
 * Wraps an ArrayList of Boolean values behind typed methods that forward to it; contains, indexOf
 * and remove(Boolean) compare by equals, so Boolean.TRUE matches any true element.
 */
package com.elvovex.lib.base.type.list;

import java.util.ArrayList;
import java.util.List;

//javadoc is inherited
public class BoolList extends BaseList {
	
	private List list;
	
	public BoolList() {
		list = new ArrayList();
	}
	
	public BoolList(BoolList l) {
		this();
		this.addAll(l);
	}

	public void add(Boolean object) {
		list.add(object);
	}

	/**
	 * Appends the other list's values in order; the copy constructor relies on this after this()
	 * has created the empty backing list.
	 */
	public void addAll(BoolList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}
	
	public boolean contains(Boolean object) {
		return list.contains(object);
	}
	
	public int indexOf(Boolean object) {
		return list.indexOf(object);
	}
	
	/**
	 * Passing a zero-length Boolean array makes toArray allocate a new array of exactly size()
	 * elements with that element type.
	 */
	public Boolean[] toArray() {
		return (Boolean[]) list.toArray(new Boolean[0]);
	}
	
	public void clear() {
		list.clear();
	}

	public void set(int index, Boolean object) {
		list.set(index, object);
	}
	
	public void remove(Boolean object) {
		list.remove(object);
	}

	public void remove(int index) {
		list.remove(index);
	}

	public Boolean get(int index) {
		return ((Boolean) list.get(index));
	}

	public int size() {
		return list.size();
	}
	
	protected List list() {
		return list;
	}

}
