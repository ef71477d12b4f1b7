/*
 * Identifies a channel by its name alone, so two instances with equal names are one map key and
 * one room.
 */
package com.elvovex.lib.comm.chat.model;

/**
 * A chat channel, known by its name.
 */
public class ChatChannel {

	private String name;

	public ChatChannel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object object) {
		return (object instanceof ChatChannel) && name.equals(((ChatChannel)object).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

}
