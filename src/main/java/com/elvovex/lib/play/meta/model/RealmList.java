/*
 * Holds Realm objects in insertion order inside a raw ArrayList, casting entries back to Realm
 * when they are read; BaseList reaches the same storage through list(). Index-based methods follow
 * ArrayList rules, so a bad index throws IndexOutOfBoundsException.
 */
package com.elvovex.lib.play.meta.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * List of realms.
 */
public class RealmList extends BaseList {

	private List list = new ArrayList();

	public RealmList() {
	}
	
	public RealmList(RealmList list) {
		this.addAll(list);
	}
	
	public void add(Realm object) {
		list.add(object);
	}
	
	public void addAll(RealmList list) {
		for (int i = 0; i < list.size(); i++) {
			// Copies references in index order, so both lists then hold the same Realm objects.
			this.list.add(list.get(i)); 
		}
	}
	
	public boolean contains(Realm object) {
		return list.contains(object);
	}
	
	public int indexOf(Realm object) {
		return list.indexOf(object);
	}

	public Realm[] toArray() {
		return (Realm[])list.toArray(new Realm[0]);
	}
	
	public void clear() {
		list.clear();
	}
	
	public void set(int index, Realm object) {
		list.set(index, object);
	}
	
	public void remove(Realm object) {
		list.remove(object);
	}
	
	public void remove(int index) {
		list.remove(index);
	}

	public Realm get(int index) {
		return (Realm)list.get(index);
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
		// Returns the live backing list, so changes BaseList makes through it show up here.
		return list;
	}

}
