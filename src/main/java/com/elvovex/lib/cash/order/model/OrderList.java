/*
 * Holds Order objects in insertion order in a private ArrayList, with typed wrappers around each
 * list call. list() gives BaseList that same list, so both views share one state.
 */
package com.elvovex.lib.cash.order.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

public class OrderList extends BaseList {
	private List<Order> list = new ArrayList<Order>();
	
	
	public OrderList() {
		// nothing to do     
	}
	
	/**
	 * Shallow copy: both lists end up pointing at the same Order instances.
	 */
	public OrderList(OrderList list) {
		addAll(list);
	}


	public void add(Order object) {
   	list.add(object);
   }
	
	public void addAll(OrderList list) {
		for (int i = 0; i<list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	public boolean contains(Order object) {
		return list.contains(object);
	}

	public int indexOf(Order object) {
		return list.indexOf(object);
	}

	public Order[] toArray() {
		return list.toArray(new Order[0]);
	}

	public void clear() {
		list.clear();
	}

	public void set(int index, Order object) {
		list.set(index, object);
	}
   
	/**
	 * Removes only the first element that is equal to the argument and does nothing when none
	 * matches.
	 */
	public void remove(Order object) {
		list.remove(object);
	}

	public void remove(int index) {
	   list.remove(index);
   }
   
   /**
    * get, set and remove(int) throw IndexOutOfBoundsException for an index outside 0 to size()-1.
    */
   public Order get(int index) {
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
