/*
 * Keeps Quality objects in an ArrayList and offers typed access over it. BaseList works on that
 * same list through list(), so changes made through it and through these methods are visible to
 * both.
 */
package com.elvovex.lib.data.value.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Quality objects.
 * 
 */
public class QualityList extends BaseList {
	
	private List list = new ArrayList();
	
	public QualityList() {
	}
	
	/**
	 * The new list holds the same Quality instances as the source; only the backing ArrayList is
	 * separate.
	 */
	public QualityList(QualityList list) {
		this.addAll(list);
  	}

	public void add(Quality object) {
		list.add(object);
	}

	public void addAll(QualityList list) {
		for (int i=0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	public boolean contains(Quality object) {
		return list.contains(object);
	}

	public int indexOf(Quality object) {
		return list.indexOf(object);
	}

	public Quality[] toArray() {
		return (Quality[]) list.toArray(new Quality[0]);
	}
	
	public void clear() {
		list.clear();
	}

	public void set(int index, Quality object) {
		list.set(index, object);
	}

	public void remove(Quality object) {
		list.remove(object);
	}
	
	/**
	 * Removes by position; remove(Quality) instead drops the first equal element.
	 */
	public void remove(int index) {
		list.remove(index);
	}

	public Quality get(int index) {
		return (Quality) list.get(index);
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
