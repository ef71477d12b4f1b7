/*
 * Wraps an ArrayList of Long values behind typed methods that forward to it; lookups and removal
 * by value compare with equals.
 */
package com.elvovex.lib.base.type.list;

import java.util.ArrayList;
import java.util.List;

//javadoc is inherited
public class LongList extends BaseList {
	
	private List list;
	
	public LongList() {
		list = new ArrayList();
	}
	
	public LongList(LongList l) {
		this();
		this.addAll(l);
	}

	public void add(Long object) {
		list.add(object);
	}

	public void addAll(LongList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}
	
	public boolean contains(Long object) {
		return list.contains(object);
	}
	
	public int indexOf(Long object) {
		return list.indexOf(object);
	}
	
	public Long[] toArray() {
		return (Long[]) list.toArray(new Long[0]);
	}
	
	public void clear() {
		list.clear();
	}

	public void set(int index, Long object) {
		list.set(index, object);
	}
	
	/**
	 * A Long argument selects remove(Object), so the first equal value is removed; remove(int)
	 * removes by position instead.
	 */
	public void remove(Long object) {
		list.remove(object);
	}

	public void remove(int index) {
		list.remove(index);
	}

	public Long get(int index) {
		return ((Long) list.get(index));
	}

	public int size() {
		return list.size();
	}
	
	/**
	 * Returns the backing list itself, so changes made through it show up in this list.
	 */
	protected List list() {
		return list;
	}

}
