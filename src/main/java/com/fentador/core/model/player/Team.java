package com.fentador.core.model.player;

import java.io.Serializable;

/**
 * A team of entities playing together.
 */
@SuppressWarnings("serial")
public class Team implements Serializable {

	/**
	 * Team is Serializable, so any field added here enters its serialized form.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
