package com.elvovex.lib.data.event.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * A typed list of History entries held in a private untyped ArrayList. Every method forwards to
 * that list and casts results back to History. Subclasses get the same storage through list().
 */
public class HistoryList extends BaseList {
	
	private List list = new ArrayList();
	
	public HistoryList() {
	}
	
	public HistoryList(HistoryList list) {
		// Copies the other list's element references. The History objects are shared, not
		// duplicated.
		addAll(list);
	}
	
	public void add(History object) {
		list.add(object);
	}

	public void addAll(HistoryList list) {
		for (int i=0; i < list.size(); i++) this.list.add(list.get(i));
	}
	
	public boolean contains(History object) {
		return list.contains(object);
	}
	
	public int indexOf(History object) {
		return list.indexOf(object);
	}
	
	public History[] toArray() {
		// Supplying a typed empty array makes the result a History[], so the cast succeeds.
		return (History[])list.toArray(new History[0]);
	}

	public void clear() {
		list.clear();
	}
	
	public void set(int index, History object) {
		list.set(index, object);
	}
	
	public void remove(History object) {
		list.remove(object);
	}
	
	public void remove(int index) {
		list.remove(index);
	}

	public History get(int index) {
		return (History)list.get(index);
	}

	public int size() {
		return list.size();
	}

	protected List list() {
		return list;
	}
	
}
