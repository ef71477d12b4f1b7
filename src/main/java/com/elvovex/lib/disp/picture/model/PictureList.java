package com.elvovex.lib.disp.picture.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * List of Picture objects backed by an ArrayList; duplicates and nulls are accepted as the backing
 * list accepts them.
 */
public class PictureList extends BaseList {

	private List list = new ArrayList();
	
	public PictureList() {
	}
	
	/**
	 * Set the given list.
	 * @param list
	 */
	public PictureList(PictureList list) {
		// Copies the element references of the given list; the pictures themselves are shared, not
		// cloned.
		this.addAll(list);
	}
	
	/** 
	 * Add a picture.
	 * @param object
	 */
	public void add(Picture object) {
		list.add(object);
	}
	
	/**
	 * Add the elements of a given list to the current one.
	 * @param list
	 */
	public void addAll(PictureList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	/** 
	 * Check if this list contains the given element.
	 * @param object
	 * @return return true if it does.
	 */
	public boolean contains(Picture object) {
		return list.contains(object);
	}
	
	/**
	 * Returns the index of the element.
	 * @param object
	 * @return
	 */
	public int indexOf(Picture object) {
		return list.indexOf(object);
	}

	/**
	 * Convert a list to an array.
	 * @return
	 */
	public Picture[] toArray() {
		return (Picture[])list.toArray(new Picture[0]);
	}
	
	/**
	 * Resets the contents of the list to clean (empty) state.
	 */
	public void clear() {
		list.clear();
	}
	
	/**
	 * Set a picture at a given index.
	 * @param index
	 * @param object
	 */
	public void set(int index, Picture object) {
		list.set(index, object);
	}

	/** 
	 * Removes a picture.
	 * @param object
	 */
	public void remove(Picture object) {
		list.remove(object);
	}
	
	/** 
	 * Removes a picture.
	 * @param index
	 */
	public void remove(int index) {
		// Removes by position; the Picture overload removes only the first equal element.
		list.remove(index);
	}
	
	/** 
	 * Returns object at given index.
	 * @param index
	 * @return
	 */
	public Picture get(int index) {
		return (Picture)list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

	/**
	 * Exposes the backing list itself, so changes through it affect this object.
	 */
	@Override
	protected List list() {
		return list;
	}

}
