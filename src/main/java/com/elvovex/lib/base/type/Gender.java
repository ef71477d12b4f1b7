package com.elvovex.lib.base.type;

/**
 * The gender of a person; stores keep it by its ordinal, so the order stays fixed.
 */
public enum Gender {
	/**
	 * MALE must stay first: ordinals are stored, so reordering would change the meaning of stored
	 * data.
	 */
	MALE,
	FEMALE;
}
