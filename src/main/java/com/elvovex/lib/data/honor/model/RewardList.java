/*
 * Wraps an untyped ArrayList of Reward objects with typed methods for adding, finding, replacing
 * and removing, casting each element back to Reward on reads. The copy constructor copies
 * references only, so a copied list and its source hold the same Reward instances.
 */
package com.elvovex.lib.data.honor.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Reward objects.
 */
public class RewardList extends BaseList {

	/**
	 * Backing store for all methods; set up by the no-argument constructor, which the copy
	 * constructor runs before adding.
	 */
	private List list;

	public RewardList() {
		list = new ArrayList();
	}

	public RewardList(RewardList list) {
		this();
		this.addAll(list);
	}

	public void add(Reward object) {
		list.add(object);
	}

	public void addAll(RewardList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	public boolean contains(Reward object) {
		return list.contains(object);
	}

	public int indexOf(Reward object) {
		return list.indexOf(object);
	}

	/**
	 * The zero-length Reward array decides the runtime type of the result, so the cast to Reward[]
	 * succeeds.
	 */
	public Reward[] toArray() {
		return (Reward[])list.toArray(new Reward[]{});
	}

	public void clear() {
		list.clear();
	}

	public void set(int index, Reward object) {
		list.set(index, object);
	}

	public void remove(Reward object) {
		list.remove(object);
	}

	/**
	 * The int argument selects List.remove(int), removing by position; remove(Reward) removes the
	 * first equal element instead.
	 */
	public void remove(int index) {
		list.remove(index);
	}

	public Reward get(int index) {
		return (Reward)list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	/**
	 * Exposes the backing list itself to BaseList, so its changes are seen here.
	 */
	@Override
	protected List list() {
		return list;
	}
}
