/*
 * Keeps Exchange objects in insertion order in a private ArrayList and forwards each typed method
 * to it. The BaseList superclass gets the same list through list(), so both work on one shared
 * state.
 */
package com.elvovex.lib.cash.order.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

public class ExchangeList extends BaseList {
	private List<Exchange> list = new ArrayList<Exchange>();
	
	
	public ExchangeList() {
		// nothing to do     
	}
	
	/**
	 * Copies element references, not the elements themselves. The field initializer has already
	 * run, so addAll starts from an empty list. A null argument throws NullPointerException.
	 */
	public ExchangeList(ExchangeList list) {
		addAll(list);
	}


	public void add(Exchange object) {
   	list.add(object);
   }
	
	public void addAll(ExchangeList list) {
		for (int i = 0; i<list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	public boolean contains(Exchange object) {
		return list.contains(object);
	}

	public int indexOf(Exchange object) {
		return list.indexOf(object);
	}

	public Exchange[] toArray() {
		return list.toArray(new Exchange[0]);
	}

	public void clear() {
		list.clear();
	}

	public void set(int index, Exchange object) {
		list.set(index, object);
	}
   
	public void remove(Exchange object) {
		list.remove(object);
	}

	public void remove(int index) {
	   list.remove(index);
   }
   
   public Exchange get(int index) {
   	return list.get(index);
   }

	@Override
	public int size() {
		return list.size();
	}

	/**
	 * Returns the live backing list rather than a copy, so changes made through BaseList show up
	 * here.
	 */
	@Override
	protected List list() {
		return list;
	}

}
