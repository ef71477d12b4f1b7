/*
 * Holds Honor objects in an untyped ArrayList and wraps it with methods that accept and return
 * Honor, casting elements back on reads. Copying another HonorList adds the same Honor references,
 * so both lists share those instances.
 */
package com.elvovex.lib.data.honor.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Honor objects.
 */
public class HonorList extends BaseList {

	/**
	 * Backing store created by the no-argument constructor; the copy constructor calls this()
	 * before adding so it is never null.
	 */
	private List list;

	public HonorList() {
		list = new ArrayList();
	}

	public HonorList(HonorList list) {
		this();
		this.addAll(list);
	}

	public void add(Honor object) {
		list.add(object);
	}

	public void addAll(HonorList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	public boolean contains(Honor object) {
		return list.contains(object);
	}

	public int indexOf(Honor object) {
		return list.indexOf(object);
	}

	/**
	 * The empty Honor array sets the runtime type of the result, so the cast to Honor[] holds.
	 */
	public Honor[] toArray() {
		return (Honor[])list.toArray(new Honor[]{});
	}

	public void clear() {
		list.clear();
	}

	public void set(int index, Honor object) {
		list.set(index, object);
	}

	public void remove(Honor object) {
		list.remove(object);
	}

	/**
	 * Removes by position because the int argument picks List.remove(int); remove(Honor) instead
	 * drops the first equal element.
	 */
	public void remove(int index) {
		list.remove(index);
	}

	public Honor get(int index) {
		return (Honor)list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	/**
	 * Gives BaseList direct access to the backing list rather than a copy.
	 */
	@Override
	protected List list() {
		return list;
	}
}
