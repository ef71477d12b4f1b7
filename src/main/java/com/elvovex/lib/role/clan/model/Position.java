package com.elvovex.lib.role.clan.model;

/**
 * The rank of a member in a clan, highest first; stored by ordinal.
 */
public enum Position {

	/**
	 * The stored value is the ordinal, so reordering or inserting constants changes how stored
	 * ranks are read.
	 */
	LEADER,
	OFFICER,
	MEMBER;

}
