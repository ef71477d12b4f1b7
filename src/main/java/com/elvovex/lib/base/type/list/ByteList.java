/*
 * Wraps an ArrayList of Byte values behind typed methods that forward to it, so callers read Byte
 * without casts and lookups compare by equals.
 */
package com.elvovex.lib.base.type.list;

import java.util.ArrayList;
import java.util.List;

//javadoc is inherited
public class ByteList extends BaseList {
	
	private List list;
	
	public ByteList() {
		list = new ArrayList();
	}
	
	/**
	 * this() must run first so that addAll has a backing list to fill.
	 */
	public ByteList(ByteList l) {
		this();
		this.addAll(l);
	}

	public void add(Byte object) {
		list.add(object);
	}

	public void addAll(ByteList list) {
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}
	
	public boolean contains(Byte object) {
		return list.contains(object);
	}
	
	public int indexOf(Byte object) {
		return list.indexOf(object);
	}
	
	public Byte[] toArray() {
		return (Byte[]) list.toArray(new Byte[0]);
	}
	
	public void clear() {
		list.clear();
	}

	public void set(int index, Byte object) {
		list.set(index, object);
	}
	
	/**
	 * A Byte argument selects the remove(Object) overload, removing the first equal value; for [3,
	 * 0], removing the Byte 0 leaves [3], while remove(0) leaves [0].
	 */
	public void remove(Byte object) {
		list.remove(object);
	}

	public void remove(int index) {
		list.remove(index);
	}

	public Byte get(int index) {
		return ((Byte) list.get(index));
	}

	public int size() {
		return list.size();
	}
	
	protected List list() {
		return list;
	}

}
