/*
 * Keeps Universe objects in the order added, stored in an untyped ArrayList and cast back to
 * Universe when read; BaseList works on the same storage through list().
 */
package com.elvovex.lib.play.meta.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * List of universes.
 */
public class UniverseList extends BaseList {

	private List list = new ArrayList();

	public UniverseList() {
	}
	
	public UniverseList(UniverseList list) {
		this.addAll(list);
	}
	
	public void add(Universe object) {
		list.add(object);
	}
	
	public void addAll(UniverseList list) {
		for (int i = 0; i < list.size(); i++) {
			// Only references are added, one per index, so both lists share the same Universe
			// instances afterwards.
			this.list.add(list.get(i)); 
		}
	}
	
	public boolean contains(Universe object) {
		return list.contains(object);
	}
	
	public int indexOf(Universe object) {
		return list.indexOf(object);
	}

	public Universe[] toArray() {
		return (Universe[])list.toArray(new Universe[0]);
	}
	
	public void clear() {
		list.clear();
	}
	
	public void set(int index, Universe object) {
		list.set(index, object);
	}
	
	public void remove(Universe object) {
		// Removes only the first element equal to the argument; nothing happens if none matches.
		list.remove(object);
	}
	
	public void remove(int index) {
		list.remove(index);
	}

	public Universe get(int index) {
		return (Universe)list.get(index);
	}

	/**
	 * @see com.elvovex.lib.base.type.list.BaseList#size()
	 */
	public int size() {
		return list.size();
	}

	/**
	 * @see com.elvovex.lib.base.type.list.BaseList#list()
	 */
	protected List list() {
		return list;
	}

}
