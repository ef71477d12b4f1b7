package com.elvovex.lib.data.event.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

/**
 * A typed list of Event objects kept in a private untyped ArrayList. Each method forwards to that
 * list and casts results back to Event. Subclasses reach the same storage through list().
 */
public class EventList extends BaseList {
	
	private List list = new ArrayList();
	
	public EventList() {
	}
	
	public EventList(EventList list) {
		// Copies the other list's element references. The Event objects are shared between both
		// lists.
		addAll(list);
	}
	
	public void add(Event object) {
		list.add(object);
	}

	public void addAll(EventList list) {
		for (int i=0; i < list.size(); i++) this.list.add(list.get(i));
	}
	
	public boolean contains(Event object) {
		return list.contains(object);
	}
	
	public int indexOf(Event object) {
		return list.indexOf(object);
	}
	
	public Event[] toArray() {
		// The typed empty array makes toArray return an Event[], which keeps the cast valid.
		return (Event[])list.toArray(new Event[0]);
	}

	public void clear() {
		list.clear();
	}
	
	public void set(int index, Event object) {
		list.set(index, object);
	}
	
	public void remove(Event object) {
		list.remove(object);
	}
	
	public void remove(int index) {
		list.remove(index);
	}

	public Event get(int index) {
		return (Event)list.get(index);
	}

	public int size() {
		return list.size();
	}

	protected List list() {
		return list;
	}
	
}
