/*
 * A typed list of Asset objects kept in a private untyped ArrayList. Each method forwards to that
 * list and casts on the way out. Subclasses reach the same storage through list().
 */
package com.elvovex.lib.data.asset.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

public class AssetList extends BaseList {
	
	private List list = new ArrayList();
	
	public AssetList() {
	}
	
	public AssetList(AssetList list) {
		// Copies the other list's element references one at a time. The Asset objects themselves
		// are shared, not cloned.
		addAll(list);
	}
	
	public void add(Asset object) {
		list.add(object);
	}

	public void addAll(AssetList list) {
		for (int i=0; i < list.size(); i++) this.list.add(list.get(i));
	}
	
	public boolean contains(Asset object) {
		return list.contains(object);
	}
	
	public int indexOf(Asset object) {
		return list.indexOf(object);
	}
	
	public Asset[] toArray() {
		// Passing a typed empty array makes the result an Asset[] rather than an Object[], so the
		// cast holds.
		return (Asset[])list.toArray(new Asset[0]);
	}

	public void clear() {
		list.clear();
	}
	
	public void set(int index, Asset object) {
		list.set(index, object);
	}
	
	public void remove(Asset object) {
		list.remove(object);
	}
	
	public void remove(int index) {
		list.remove(index);
	}

	public Asset get(int index) {
		return (Asset)list.get(index);
	}

	public int size() {
		return list.size();
	}

	protected List list() {
		return list;
	}
	
}
