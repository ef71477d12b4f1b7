package com.fentador.core.model.setup;

import com.elvovex.lib.base.type.DateTime;

/**
 * How long a turn lasts (duration in seconds), with the half months, days and hours it was given in.
 */
public class TurnConstraint {

	/**
	 * Only duration is used by increment. halfMonths, days and hours just record how the duration
	 * was given.
	 */
	private int duration;
	private int halfMonths;
	private int days;
	private int hours;

	/**
	 * The turn durations (in seconds) a game can be created with: 5, 10 and 30 minutes, 1, 2, 6 and
	 * 12 hours, 1, 2, 3 and 7 days.
	 */
	public static final int[] DURATIONS = {300, 600, 1800, 3600, 7200, 21600, 43200, 86400, 172800, 259200, 604800};

	/**
	 * Moves the given time on by one turn duration.
	 */
	public void increment(DateTime time) {
		// The product is int arithmetic and fits for up to 2,147,483 seconds. The longest listed
		// duration, 604800, gives 604,800,000 ms.
		time.addMilliseconds(duration * 1000);
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getHalfMonths() {
		return halfMonths;
	}

	public void setHalfMonths(int halfMonths) {
		this.halfMonths = halfMonths;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

}
