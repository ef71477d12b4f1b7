/*
 * Wraps an ArrayList of String values behind typed methods that forward to it, and it can also be
 * filled from any Collection of strings; lookups and removal by value use String.equals.
 */
package com.elvovex.lib.base.type.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//javadoc is inherited
public class StringList extends BaseList {
	
	private List list;
	
	public StringList() {
		list = new ArrayList();
	}
	
	public StringList(StringList l) {
		this();
		this.addAll(l);
	}

	/**
	 * Creates a list containing all strings of the given collection.
	 */
	public StringList(Collection<String> col) {
		this();
		// Elements are added in the collection's iteration order; a null collection throws a
		// NullPointerException.
		list.addAll(col);
	}

	public void add(String object) {
		list.add(object);
	}

	public void addAll(StringList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}
	
	/**
	 * String.equals is case-sensitive, so "a" does not match "A".
	 */
	public boolean contains(String object) {
		return list.contains(object);
	}
	
	public int indexOf(String object) {
		return list.indexOf(object);
	}
	
	/**
	 * The zero-length String array makes toArray return a new String[] of exactly size() elements.
	 */
	public String[] toArray() {
		return (String[]) list.toArray(new String[0]);
	}
	
	public void clear() {
		list.clear();
	}

	public void set(int index, String object) {
		list.set(index, object);
	}
	
	public void remove(String object) {
		list.remove(object);
	}

	public void remove(int index) {
		list.remove(index);
	}

	public String get(int index) {
		return ((String) list.get(index));
	}

	public int size() {
		return list.size();
	}
	
	protected List list() {
		return list;
	}

}
