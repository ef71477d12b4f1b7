package com.elvovex.lib.cash.product.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of ownerships.
 * 
 */
public class OwnershipList extends BaseList {
	/**
	 * Raw list holding Ownership instances; typed add and set keep every element an Ownership so
	 * the casts in get and toArray hold.
	 */
	private List list;
	
	public OwnershipList() {
		// list:
		this.list = new ArrayList();
	}
	
	/**
	 * Creates a new list from the given list.
	 */
	public OwnershipList(OwnershipList list) {
		this();
		// Copies element references, not the ownerships themselves; a null argument throws
		// NullPointerException.
		addAll(list);
	}
	
	/**
	 * Adds the given object to the list.
	 */
	public void add(Ownership object) {
		list.add(object);
	}
	
	/**
	 * Adds all the objects from the given list
	 * to this list.
	 */
	public void addAll(OwnershipList list) {
		// Reads size on each pass, so calling addAll with this list itself never ends, since every
		// add grows it.
		for (int i=0; i<list.size(); i++) {
			// add the object:
			this.list.add(list.get(i));
		}
	}
	
	/**
	 * Returns true of the given object is part
	 * of this list.
	 */
	public boolean contains(Ownership object) {
		return list.contains(object);
	}
	
	/**
	 * Returns the index of a given object.
	 */
	public int indexOf(Ownership object) {
		return list.indexOf(object);
	}

	/**
	 * Returns this list as array:
	 */
	public Ownership[] toArray() {
		// create appropriate array:
		Ownership[] result = new Ownership[0];
		// A zero-length array makes toArray allocate one of the exact size with the runtime type
		// Ownership[], so the cast succeeds.
		return (Ownership[])list.toArray(result);
	}

	public void clear() {
		list.clear();		
	}
	
	/**
	 * Sets an object at a certain index. The
	 * previous item is replaced.
	 */
	public void set(int index, Ownership object) {
		list.set(index, object);
	}
	
	/**
	 * Removes an object as part of this list and shifts all other
	 * elements after it by one backwards.
	 */
	public void remove(Ownership object) {
		list.remove(object);
	}

	/**
	 * Removes by position and shifts later items down; an index outside 0 to size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public void remove(int index) {
		list.remove(index);
	}
	
	/**
	 * Returns an object from this list.
	 * 
	 * @param index The position of the object to return.
	 */
	public Ownership get(int index) {
		return (Ownership)list.get(index);
	}
	
	@Override
	public int size() {
		return list.size();
	}
	
	/**
	 * Exposes the backing list itself to BaseList, so changes made there show up here.
	 */
	@Override
	protected List list() {
		return list;
	}

}
