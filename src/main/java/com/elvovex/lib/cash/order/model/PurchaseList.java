/*
 * Wraps an ArrayList of Purchase objects, keeps them in the order they were added and delegates
 * every typed call to it. BaseList reaches the same list through list(), so there is only one set
 * of elements.
 */
package com.elvovex.lib.cash.order.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

public class PurchaseList extends BaseList {
	private List<Purchase> list = new ArrayList<Purchase>();
	
	
	public PurchaseList() {
		// nothing to do     
	}
	
	/**
	 * Copies references in the source order. A null argument fails with NullPointerException.
	 */
	public PurchaseList(PurchaseList list) {
		addAll(list);
	}


	public void add(Purchase object) {
   	list.add(object);
   }
	
	public void addAll(PurchaseList list) {
		for (int i = 0; i<list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	public boolean contains(Purchase object) {
		return list.contains(object);
	}

	public int indexOf(Purchase object) {
		return list.indexOf(object);
	}

	/**
	 * Passing a zero-length typed array makes toArray allocate a fresh Purchase[] of exactly
	 * size() elements.
	 */
	public Purchase[] toArray() {
		return list.toArray(new Purchase[0]);
	}

	public void clear() {
		list.clear();
	}

	public void set(int index, Purchase object) {
		list.set(index, object);
	}
   
	public void remove(Purchase object) {
		list.remove(object);
	}

	public void remove(int index) {
	   list.remove(index);
   }
   
   public Purchase get(int index) {
   	return list.get(index);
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
