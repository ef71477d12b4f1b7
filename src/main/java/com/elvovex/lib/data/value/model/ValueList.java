/*
 * Holds Value objects in an ArrayList behind typed methods, casting on the way out of the raw
 * list. BaseList reaches the same backing list through list(), so both views stay in step.
 */
package com.elvovex.lib.data.value.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Value objects.
 * 
 */
public class ValueList extends BaseList {
	
	private List list = new ArrayList();
	
	public ValueList() {
	}
	
	/**
	 * Shallow copy: the Value objects themselves are shared with the source list.
	 */
	public ValueList(ValueList list) {
		this.addAll(list);
  	}

	public void add(Value object) {
		list.add(object);
	}

	public void addAll(ValueList list) {
		for (int i=0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	public boolean contains(Value object) {
		return list.contains(object);
	}

	public int indexOf(Value object) {
		return list.indexOf(object);
	}

	/**
	 * Returns a new Value array sized to the contents; changing it leaves the list untouched.
	 */
	public Value[] toArray() {
		return (Value[]) list.toArray(new Value[0]);
	}
	
	public void clear() {
		list.clear();
	}

	public void set(int index, Value object) {
		list.set(index, object);
	}

	public void remove(Value object) {
		list.remove(object);
	}
	
	public void remove(int index) {
		list.remove(index);
	}

	public Value get(int index) {
		return (Value) list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}
	
	@Override
	protected List list() {
		return list;
	}

}
