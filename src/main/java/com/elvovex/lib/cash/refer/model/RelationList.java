package com.elvovex.lib.cash.refer.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * The relation list is a container object for relations with various helper methods. The
 * list is not thread-safe. Synchronization must be done by the caller when needed.
 */
public class RelationList extends BaseList {

	private List list;
	
	public RelationList() {
		list = new ArrayList();
	}

	public RelationList(RelationList list) {
		this();
		addAll(list);
	}

	public void add(Relation object) {
		list.add(object);
	}
	
	/**
	 * Copies entries one by one, so both lists then hold the same Relation objects but keep
	 * separate backing lists.
	 */
	public void addAll(RelationList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	public boolean contains(Relation object) {
		return list.contains(object);
	}

	public int indexOf(Relation object) {
		return list.indexOf(object);
	}

	/**
	 * Returns a new array on each call. An empty list gives a zero-length array, not null.
	 */
	public Relation[] toArray() {
		return (Relation[]) list.toArray(new Relation[0]);
	}

	public void clear() {
		list.clear();
	}

	public void set(int index, Relation object) {
		list.set(index, object);
	}

	public void remove(Relation object) {
		list.remove(object);
	}

	/**
	 * Later entries move down one index after removal.
	 */
	public void remove(int index) {
		list.remove(index);
	}
	
	public Relation get(int index) {
		return (Relation) list.get(index);
	}

	public int size() {
		return list.size();
	}

	protected List list() {
		return list;
	}

}
