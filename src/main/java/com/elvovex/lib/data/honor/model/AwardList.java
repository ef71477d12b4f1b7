/*
 * Keeps Award objects in an ArrayList held in an untyped field and offers typed add, lookup,
 * replace and remove methods over it, casting elements back to Award on the way out. The copy
 * constructor copies element references, so both lists then share the same Award instances.
 */
package com.elvovex.lib.data.honor.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Award objects.
 */
public class AwardList extends BaseList {

	/**
	 * Backing store for every method below; created in the no-argument constructor, which the copy
	 * constructor also runs first.
	 */
	private List list;

	public AwardList() {
		list = new ArrayList();
	}

	public AwardList(AwardList list) {
		this();
		this.addAll(list);
	}

	public void add(Award object) {
		list.add(object);
	}

	public void addAll(AwardList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	public boolean contains(Award object) {
		return list.contains(object);
	}

	public int indexOf(Award object) {
		return list.indexOf(object);
	}

	/**
	 * Passing a zero-length Award array makes the returned array's runtime type Award[], which is
	 * what lets the cast succeed.
	 */
	public Award[] toArray() {
		return (Award[])list.toArray(new Award[]{});
	}

	public void clear() {
		list.clear();
	}

	public void set(int index, Award object) {
		list.set(index, object);
	}

	public void remove(Award object) {
		list.remove(object);
	}

	/**
	 * The int parameter selects List.remove(int), so this removes by position, while remove(Award)
	 * removes the first equal element.
	 */
	public void remove(int index) {
		list.remove(index);
	}

	public Award get(int index) {
		return (Award)list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	/**
	 * Hands BaseList the backing list itself, so changes made through it show up here.
	 */
	@Override
	protected List list() {
		return list;
	}
}
