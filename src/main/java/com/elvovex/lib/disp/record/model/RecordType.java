package com.elvovex.lib.disp.record.model;

/**
 * The kind of a record; stored by ordinal, so new kinds go last.
 */
public enum RecordType {

	INFO,
	WARNING,
	/**
	 * New kinds go after this one so that stored ordinals keep their meaning.
	 */
	ERROR;

}
