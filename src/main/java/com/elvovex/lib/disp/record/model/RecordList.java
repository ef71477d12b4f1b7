package com.elvovex.lib.disp.record.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * List of Record objects backed by an ArrayList; duplicates and nulls are accepted as the backing
 * list accepts them.
 */
public class RecordList extends BaseList {

	private List list = new ArrayList();
	
	public RecordList() {
	}
	
	/**
	 * Set the given list.
	 * @param list
	 */
	public RecordList(RecordList list) {
		// Copies the element references of the given list; the records themselves are shared, not
		// cloned.
		this.addAll(list);
	}
	
	/** 
	 * Add a record.
	 * @param object
	 */
	public void add(Record object) {
		list.add(object);
	}
	
	/**
	 * Add the elements of a given list to the current one.
	 * @param list
	 */
	public void addAll(RecordList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	/** 
	 * Check if this list contains the given element.
	 * @param object
	 * @return return true if it does.
	 */
	public boolean contains(Record object) {
		return list.contains(object);
	}
	
	/**
	 * Returns the index of the element.
	 * @param object
	 * @return
	 */
	public int indexOf(Record object) {
		return list.indexOf(object);
	}

	/**
	 * Convert a list to an array.
	 * @return
	 */
	public Record[] toArray() {
		return (Record[])list.toArray(new Record[0]);
	}
	
	/**
	 * Resets the contents of the list to clean (empty) state.
	 */
	public void clear() {
		list.clear();
	}
	
	/**
	 * Set a record at a given index.
	 * @param index
	 * @param object
	 */
	public void set(int index, Record object) {
		list.set(index, object);
	}

	/** 
	 * Removes a record.
	 * @param object
	 */
	public void remove(Record object) {
		list.remove(object);
	}
	
	/** 
	 * Removes a record.
	 * @param index
	 */
	public void remove(int index) {
		// Removes by position; the Record overload removes only the first equal element.
		list.remove(index);
	}
	
	/** 
	 * Returns object at given index.
	 * @param index
	 * @return
	 */
	public Record get(int index) {
		return (Record)list.get(index);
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
