package com.fentador.core.model.action;

import java.util.ArrayList;

/**
 * A list of actions, in the order given.
 */
@SuppressWarnings("serial")
public class ActionList extends ArrayList<Action> {

	/**
	 * Returns the actions of the given class (and its subclasses), in order.
	 */
	public ActionList getActions(Class<? extends Action> cls) {
		ActionList actions = new ActionList();
		for (int i = 0; i < size(); i++) {
			// isInstance also matches subclasses. The result is a new list, empty when nothing
			// matches; this list is left unchanged.
			if (cls.isInstance(get(i))) {
				actions.add(get(i));
			}
		}
		return actions;
	}

}
