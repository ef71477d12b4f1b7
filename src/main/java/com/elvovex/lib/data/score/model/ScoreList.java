/*
 * Keeps an ordered list of Score objects behind typed methods, handing the backing list to
 * BaseList through list().
 */
package com.elvovex.lib.data.score.model;

import com.elvovex.lib.base.type.list.BaseList;

import java.util.ArrayList;
import java.util.List;

public class ScoreList extends BaseList {

	/**
	 * Holds only Score instances, since every mutator takes a Score, so the cast in get never
	 * fails.
	 */
	private List list;
	
	public ScoreList() {
		list = new ArrayList();
	}
	
	public ScoreList(ScoreList list) {
		// Runs first so that the backing list exists before addAll copies into it.
		this();
		this.addAll(list);
	}
	
	public void add(Score object) {
		list.add(object);
	}

	public void addAll(ScoreList list) {
		// Copies element by element by index; the Score objects themselves are shared with the
		// source list.
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
	}

	public boolean contains(Score object) {
		return list.contains(object);
	}

	public int indexOf(Score object) {
		return list.indexOf(object);
	}

	public Score[] toArray() {
		// Passing a zero-length Score array makes the result a Score[], so the cast holds.
		return (Score[]) list.toArray(new Score[0]);
	}

	public void clear() {
		list.clear();
	}

	public void set(int index, Score object) {
		list.set(index, object);
	}

	public void remove(Score object) {
		list.remove(object);
	}
	
	public void remove(int index) {
		list.remove(index);
	}

	public Score get(int index) {
		return (Score) list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}

    @Override
    protected List list() {
        return this.list;
    }

}
