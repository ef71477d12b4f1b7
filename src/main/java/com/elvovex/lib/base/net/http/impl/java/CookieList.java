/*
 * Keeps Cookie objects in an ArrayList behind typed methods; every call forwards to that list, and
 * lookups and removal by value compare elements with equals.
 */
package com.elvovex.lib.base.net.http.impl.java;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

//javadoc is inherited
public class CookieList extends BaseList {
	
	private List list;
	
	public CookieList() {
		list = new ArrayList();
	}
	
	/**
	 * Copies the element references one by one, so both lists share the same Cookie objects while
	 * their contents can change independently.
	 */
	public CookieList(CookieList l) {
		list = new ArrayList();
		for (int i=0; i<l.size(); i++) {
			list.add(l.get(i));
		}
	}

	public void add(Cookie object) {
		list.add(object);
	}

	public void addAll(CookieList list) {
		// Reads the other list's private field directly, which Java allows within the same class,
		// and appends its elements in order.
		this.list.addAll(list.list);
	}
	
	public boolean contains(Cookie object) {
		return list.contains(object);
	}
	
	public int indexOf(Cookie object) {
		return list.indexOf(object);
	}
	
	public Cookie[] toArray() {
		return (Cookie[]) list.toArray(new Cookie[0]);
	}
	
	public void clear() {
		list.clear();
	}

	public void set(int index, Cookie object) {
		list.set(index, object);
	}
	
	public void remove(Cookie object) {
		list.remove(object);
	}

	public void remove(int index) {
		list.remove(index);
	}

	public Cookie get(int index) {
		return ((Cookie) list.get(index));
	}

	public int size() {
		return list.size();
	}
	
	/**
	 * Returns the backing list itself, not a copy, so changes made through it show up in this
	 * list.
	 */
	protected List list() {
		return list;
	}

}
