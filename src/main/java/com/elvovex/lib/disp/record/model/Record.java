/*
 * A plain mutable bean for one log entry: every field starts at its Java default (id 0, the others
 * null) and is filled through setters with no checks, so whoever stores it must supply the time,
 * type, source and message itself.
 */
package com.elvovex.lib.disp.record.model;

import com.elvovex.lib.base.type.DateTime;

/**
 * A log entry of the server.
 */
public class Record {

	private long id;
	private DateTime dateTime;
	private RecordType recordType;
	private String source;
	private String message;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public RecordType getRecordType() {
		return recordType;
	}

	public void setRecordType(RecordType recordType) {
		this.recordType = recordType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
