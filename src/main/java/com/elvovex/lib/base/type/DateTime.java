package com.elvovex.lib.base.type;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A point in time, held as milliseconds since 1970-01-01 00:00 UTC. The add methods change this
 * object; clone() gives a copy to change instead.
 */
public class DateTime implements Cloneable {

	private long timestamp;

	/**
	 * Creates the current date and time.
	 */
	public DateTime() {
		this(System.currentTimeMillis());
	}

	public DateTime(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Creates the start (00:00) of the given day in UTC; the month counts from 1 (January).
	 */
	public static DateTime createUTC(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(year, month - 1, day);
		return new DateTime(calendar.getTimeInMillis());
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void addMilliseconds(int milliseconds) {
		timestamp += milliseconds;
	}

	public void addSeconds(int seconds) {
		timestamp += seconds * 1000L;
	}

	public void addDays(int days) {
		timestamp += days * 86400000L;
	}

	/**
	 * Returns true if this is strictly later than the given time.
	 */
	public boolean after(DateTime time) {
		return timestamp > time.timestamp;
	}

	/**
	 * Returns true if this is strictly earlier than the given time.
	 */
	public boolean before(DateTime time) {
		return timestamp < time.timestamp;
	}

	@Override
	public DateTime clone() {
		return new DateTime(timestamp);
	}

	/**
	 * Returns the time in ISO 8601 form, in UTC.
	 */
	@Override
	public String toString() {
		return java.time.Instant.ofEpochMilli(timestamp).toString();
	}

}
