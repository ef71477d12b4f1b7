/*
 * Holds HttpService objects in an ArrayList behind typed methods, so callers add, look up and read
 * services without casts; each method forwards to the backing list, and contains, indexOf and
 * remove(HttpService) match elements by equals.
 */
package com.elvovex.lib.base.net.http;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

//javadoc is inherited
public class HttpServiceList extends BaseList {
	
	private List list;
	
	public HttpServiceList() {
		list = new ArrayList();
	}
	
	/**
	 * The copy is shallow: both lists then hold the same HttpService references, but later adds or
	 * removals on one do not change the other.
	 */
	public HttpServiceList(HttpServiceList list) {
		this();
		this.addAll(list);
	}

	public void add(HttpService object) {
		list.add(object);
	}

	/**
	 * The parameter hides the field, so this.list names the backing list; a null argument fails
	 * with a NullPointerException at size().
	 */
	public void addAll(HttpServiceList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}
	
	public boolean contains(HttpService object) {
		return list.contains(object);
	}
	
	public int indexOf(HttpService object) {
		return list.indexOf(object);
	}
	
	public HttpService[] toArray() {
		return (HttpService[]) list.toArray(new HttpService[0]);
	}
	
	public void clear() {
		list.clear();
	}

	public void set(int index, HttpService object) {
		list.set(index, object);
	}
	
	public void remove(HttpService object) {
		list.remove(object);
	}

	public void remove(int index) {
		list.remove(index);
	}

	public HttpService get(int index) {
		return ((HttpService) list.get(index));
	}

	public int size() {
		return list.size();
	}
	
	protected List list() {
		return list;
	}

}
