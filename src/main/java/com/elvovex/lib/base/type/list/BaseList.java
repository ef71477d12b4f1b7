package com.elvovex.lib.base.type.list;

import java.util.List;

/**
 * The base of the typed lists: each holds its objects in a backing list and adds typed access.
 */
public abstract class BaseList {

	/**
	 * Returns the number of objects in this list.
	 */
	public abstract int size();

	/**
	 * Returns the backing list holding the objects.
	 */
	protected abstract List list();

}
