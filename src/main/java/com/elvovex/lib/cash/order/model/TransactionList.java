/*
 * Stores Transaction objects in a private ArrayList in insertion order and passes each typed
 * operation straight through to it. list() returns that same list to BaseList, so both share their
 * contents.
 */
package com.elvovex.lib.cash.order.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

public class TransactionList extends BaseList {
	private List<Transaction> list = new ArrayList<Transaction>();
	
	
	public TransactionList() {
		// nothing to do     
	}
	
	public TransactionList(TransactionList list) {
		addAll(list);
	}


	public void add(Transaction object) {
   	list.add(object);
   }
	
	/**
	 * Walks the source by index and appends each reference, so duplicates are kept and the order
	 * stays the same.
	 */
	public void addAll(TransactionList list) {
		for (int i = 0; i<list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	public boolean contains(Transaction object) {
		return list.contains(object);
	}

	public int indexOf(Transaction object) {
		return list.indexOf(object);
	}

	public Transaction[] toArray() {
		return list.toArray(new Transaction[0]);
	}

	public void clear() {
		list.clear();
	}

	/**
	 * Replaces in place. The index must already exist, because set never grows the list.
	 */
	public void set(int index, Transaction object) {
		list.set(index, object);
	}
   
	public void remove(Transaction object) {
		list.remove(object);
	}

	public void remove(int index) {
	   list.remove(index);
   }
   
   public Transaction get(int index) {
   	return list.get(index);
   }

	@Override
	public int size() {
		return list.size();
	}

	/**
	 * Returns the field itself, so BaseList and this class always see the same elements.
	 */
	@Override
	protected List list() {
		return list;
	}

}
